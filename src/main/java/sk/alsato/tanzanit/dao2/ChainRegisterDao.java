/*
 * Stores and reads rows of reg_ChainRegister, which pair a ChainId with a RegisterId, as Payment
 * records. Reads go from findAll to select, which builds SQL from buildWhereClause and hands it to
 * fillList, which maps each row with cursorToChainRegister. Writes use either insert or update,
 * whose compiled statements live in the inherited insertStatement and updateStatement fields and
 * are reused until closed, or insertRow, which goes through ContentValues. In all of them dueDate
 * maps to RegTime, refundDate to ServerTime, kind to ChainId and count to RegisterId, and ModiTime
 * is set to the current time on write.
 */
package sk.alsato.tanzanit.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.records.Payment;
import sk.alsato.tanzanit.records.PaymentList;
import sk.alsato.tanzanit.records.Token;
import d.a.a.util.TextUtil;

/**
 * Helper class for reading and writing ChainRegister table.
 */
public class ChainRegisterDao extends TableDao {

    /**
     * Delegates with a null database, so the table name and the join query are still set up.
     */
    public ChainRegisterDao() {
        this(null);
    }

    public ChainRegisterDao(TanzanitDatabase db) {
        super.setDatabase(db);
        // The table name is stored first because the format call below puts it into the join query
        // under alias a. As the joins are INNER, a row whose ChainId or RegisterId has no match in
        // reg_Chain or reg_Register is left out of every select.
        tableName = "reg_ChainRegister";

        //custom SELECT joining the related chain and register tables
        customSelect = String.format(
                "" +
                        "SELECT a.*, c.Name as ChainName, r.Name as RegisterName" +
                        " FROM %s a" +
                        " INNER JOIN reg_Chain c ON c.ChainId = a.ChainId" +
                        " INNER JOIN reg_Register r ON r.RegisterId = a.RegisterId",
                tableName);
    }

    /**
     * Called by fillList once all rows are read; it is empty here, and a subclass can override it
     * to work on the finished list.
     */
    public void onListLoaded(PaymentList result) {
    }

    /**
     * Inserts the row with a precompiled statement.
     */
    public long insert(Payment row) {
        // The statement is compiled on first use and kept, so later calls only rebind values;
        // after closeInsertStatement the next call compiles a fresh one.
        if (insertStatement == null) {
            String sql = "INSERT INTO "
                    + tableName
                    + " (RegTime,ModiTime,ServerTime,ChainId,RegisterId)"
                    + " VALUES (?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sql);
        }

        // Old bindings are cleared before the row is bound; bindInsertArgs fills all five
        // placeholders in column order.
        insertStatement.clearBindings();
        bindInsertArgs(insertStatement, row);
        // Returns the new row ID, or -1 if the insert failed.
        return insertStatement.executeInsert();
    }

    /**
     * release insert statement
     */
    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
            // Clearing the field makes the next insert compile a new statement instead of using
            // the closed one.
            insertStatement = null;
        }
    }

    public int update(Payment row) {
        // ChainId and RegisterId appear only in the WHERE clause, so an update rewrites the three
        // timestamps of an existing pair and never moves it to another pair.
        if (updateStatement == null) {

            String sql = "UPDATE " + tableName
                    + " SET RegTime=?,ModiTime=?,ServerTime=?"
                    + " WHERE ChainId=? AND RegisterId=?";
            updateStatement = database.getDatabase().compileStatement(sql);
        }

        updateStatement.clearBindings();
        bindUpdateArgs(updateStatement, row);
        // Returns the number of rows changed; 0 means no row had that ChainId and RegisterId.
        return updateStatement.executeUpdateDelete();
    }

    /**
     * release update statement
     */
    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
        }
    }

    /**
     * Builds the condition text without the WHERE keyword; a null token gives an empty string,
     * which select turns into no WHERE clause.
     */
    public String buildWhereClause(Token data) {
        String whereStr = "";

        if (data != null) {
            ArrayList<String> conditions = new ArrayList<>();

            int iVal;
            // row above 0 filters ChainId, and column other than 0 filters RegisterId, so a
            // negative column still filters. Example: row 3 and column 0 give buildWhere only
            // a.ChainId = 3.
            if ((iVal = data.row) > 0) conditions.add(
                    String.format("a.ChainId = %d", iVal));

            if ((iVal = data.column) != 0) conditions.add(
                    String.format("a.RegisterId = %d", iVal));

            whereStr = buildWhere(data, conditions);
        }

        return whereStr;
    }

    /**
     * Removes every pair of the given register, whatever its chain; the id goes in as an argument,
     * not as SQL text.
     */
    public void deleteByRegisterId(int registerId) {
        String tmplt = String.format("DELETE FROM %s WHERE RegisterId = ?", tableName);
        String[] args = new String[]{String.valueOf(registerId)};
        database.execute(tmplt, args);
    }

    public PaymentList findAll(Token query) {
        // Uses the inherited defaultOrder; when it is empty, select adds no ORDER BY.
        return select(query, defaultOrder);
    }

    public PaymentList select(Token query, String sortOrder) {
        // Falls back to a plain select under the same alias a, so conditions written as a.Column
        // fit either form.
        String select = !TextUtil.isEmpty(customSelect)
                ? customSelect
                : String.format("SELECT a.* FROM %s a", tableName);
        String where = buildWhereClause(query);
        // Turns an empty sort order into null, so only a non-empty one adds ORDER BY.
        if (TextUtil.isEmpty(sortOrder))
            sortOrder = null;
        // The three parts are joined with no separator, so the WHERE and ORDER BY parts carry
        // their own leading space.
        String sql = String.format("%s%s%s", select,
                !TextUtil.isEmpty(where)
                        ? String.format(" WHERE %s", where) : "",
                !TextUtil.isEmpty(sortOrder)
                        ? " ORDER BY " + sortOrder : "");

        PaymentList result = new PaymentList();
        fillList(result, sql);
        return result;
    }

    /**
     * Reads all rows of the query into the list, then calls onListLoaded.
     */
    public void fillList(PaymentList result, String select) {
        // The cursor is closed in finally, even if mapping a row throws.
        Cursor cursor = rawQuery(select);
        try {
            // The count check skips the loop on an empty result and leaves the list empty.
            if ((cursor.getCount() > 0) && cursor.moveToFirst()) {
                do {
                    Payment item = cursorToChainRegister(cursor);
                    // Rows that fail isActive arrive as null and are skipped.
                    if (item != null) result.add(item);
                }
                while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        // Runs after the cursor is closed, and also when the list is empty.
        onListLoaded(result);
    }


    /**
     * Inserts the row built from ContentValues.
     */
    public int insertRow(Payment data) {
        // Unlike insert, this path leaves out ignored columns and puts the current time in place
        // of a null dueDate or refundDate.
        ContentValues values = toContentValues(data, true);

        long id;
        id = database.getDatabase().insert(tableName, null, values);

        // The row ID, -1 on failure, is narrowed to int.
        return (int) id;
    }

    /**
     * Binds in the order of the INSERT column list: dueDate, the current time, refundDate, then
     * kind as ChainId and count as RegisterId.
     */
    public void bindInsertArgs(SQLiteStatement sts, Payment data) {
        sts.bindString(1, TextUtil.formatDate(data.dueDate, "yyyy-MM-dd'T'HH:mm:ss", "")); // creation date
        sts.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", "")); // save date
        sts.bindString(3, TextUtil.formatDate(data.refundDate, "yyyy-MM-dd'T'HH:mm:ss", ""));

        sts.bindLong(4, data.kind); // ChainId
        sts.bindLong(5, data.count); // RegisterId
    }

    /**
     * Binds the same values as bindInsertArgs; here the last two fill the WHERE ChainId and
     * RegisterId placeholders.
     */
    public void bindUpdateArgs(SQLiteStatement sts, Payment data) {
        sts.bindString(1, TextUtil.formatDate(data.dueDate, "yyyy-MM-dd'T'HH:mm:ss", "")); // creation date
        sts.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        sts.bindString(3, TextUtil.formatDate(data.refundDate, "yyyy-MM-dd'T'HH:mm:ss", ""));

        sts.bindLong(4, data.kind);
        sts.bindLong(5, data.count);
    }

    /**
     * Each column is added only if ignoredColumns is null or lacks its name, so a caller can keep
     * columns out of the write.
     */
    public ContentValues toContentValues(Payment data, boolean strictly) {
        ContentValues values = new ContentValues();

        if (ignoredColumns == null
                || !ignoredColumns.contains("RegTime")) values.put("RegTime",
                TextUtil.formatDate(data.dueDate != null
                        ? data.dueDate : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", "")); // RegTime

        if (ignoredColumns == null
                || !ignoredColumns.contains("ModiTime")) values.put("ModiTime",
                TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", "")); // ModiTime

        if (ignoredColumns == null
                || !ignoredColumns.contains("ServerTime")) values.put("ServerTime",
                TextUtil.formatDate(data.refundDate != null
                        ? data.refundDate : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", "")); // ServerTime

        if (ignoredColumns == null
                || !ignoredColumns.contains("ChainId")) values.put("ChainId", data.kind); // ChainId

        if (ignoredColumns == null
                || !ignoredColumns.contains("RegisterId")) values.put("RegisterId", data.count); // RegisterId

        return values;
    }

    /**
     * Reads each column only if the cursor has it and it is not NULL, so it works with the join
     * query and with a plain SELECT a.*. ModiTime goes to paidDate and the joined ChainName goes
     * to reference.
     */
    public Payment cursorToChainRegister(Cursor cursor) {

        Payment data = new Payment();

        int i1;
        i1 = cursor.getColumnIndex("RegTime");
        if (i1 > (-1) && !cursor.isNull(i1)) {
            data.dueDate = TextUtil.parseDate(cursor.getString(i1), "yyyy-MM-dd'T'HH:mm:ss");
        }
        i1 = cursor.getColumnIndex("ModiTime");
        if (i1 > (-1) && !cursor.isNull(i1)) {
            data.paidDate = TextUtil.parseDate(cursor.getString(i1), "yyyy-MM-dd'T'HH:mm:ss");
        }
        i1 = cursor.getColumnIndex("ServerTime");
        if (i1 > (-1) && !cursor.isNull(i1)) {
            data.refundDate = TextUtil.parseDate(cursor.getString(i1), "yyyy-MM-dd'T'HH:mm:ss");
        }

        i1 = cursor.getColumnIndex("ChainId");
        if (i1 > (-1) && !cursor.isNull(i1)) {
            data.kind = cursor.getInt(i1);
        }
        i1 = cursor.getColumnIndex("RegisterId");
        if (i1 > (-1) && !cursor.isNull(i1)) {
            data.count = cursor.getInt(i1);
        }

        // related data
        i1 = cursor.getColumnIndex("ChainName");
        if (i1 > (-1) && !cursor.isNull(i1)) {
            data.reference = cursor.getString(i1);
        }
        i1 = cursor.getColumnIndex("RegisterName");
        if (i1 > (-1) && !cursor.isNull(i1)) {
            // read, but not stored
            cursor.getString(i1);
        }

        // A row for which isActive is false comes back as null, and fillList skips it.
        return data.isActive() ? data : null;
    }
}
