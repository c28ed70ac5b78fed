/*
 * Stores and reads rows of reg_PersonSpec, which pair a PersonId with a SpecId, as Position
 * records, with queries filtered by a Tariff. Reads go from findAll to select, which builds SQL
 * from buildWhereClause and hands it to fillList, which maps each row with cursorToPersonSpec.
 * Writes use either insert or update, whose compiled statements live in the inherited
 * insertStatement and updateStatement fields and are reused until closed, or insertRow, which goes
 * through ContentValues. In all of them sequence maps to Position, rank to Active, dateFrom to
 * RegTime, dateChecked to ServerTime, personKey to PersonId and code to SpecId, and ModiTime is
 * set to the current time on write.
 */
package sk.alsato.tanzanit.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.records.Position;
import sk.alsato.tanzanit.records.PositionList;
import sk.alsato.tanzanit.records.Tariff;
import d.a.a.util.TextUtil;

/**
 * Helper class for reading and writing PersonSpec table.
 */
public class PersonSpecDao extends TableDao {

    /**
     * Delegates with a null database, so the table name and the join query are still set up.
     */
    public PersonSpecDao() {
        this(null);
    }

    public PersonSpecDao(TanzanitDatabase db) {
        super.setDatabase(db);
        // Because the join is INNER, a row whose SpecId has no CodeId match in cl_PersonSpec is
        // left out of every select.
        tableName = "reg_PersonSpec";

        //custom SELECT joining the related code list table
        customSelect = String.format(
                "" +
                        "  SELECT a.*," +
                        "     cls.Code as SpecCode, cls.Name as SpecName" +
                        "  FROM %s a" +
                        "  INNER JOIN cl_PersonSpec cls" +
                        " ON cls.CodeId = a.SpecId",
                tableName);
    }

    /**
     * Called by fillList once all rows are read; it is empty here, and a subclass can override it
     * to work on the finished list.
     */
    public void onListLoaded(PositionList result) {
    }

    /**
     * Inserts the row with a precompiled statement.
     */
    public long insert(Position row) {
        // The statement is compiled on first use and kept, so later calls only rebind the seven
        // values; after closeInsertStatement the next call compiles a fresh one.
        if (insertStatement == null) {
            String sql = "INSERT INTO "
                    + tableName
                    + " (Position,Active,RegTime,ModiTime,ServerTime,PersonId,SpecId)"
                    + " VALUES (?,?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sql);
        }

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

    /**
     * PersonId and SpecId form the key in the WHERE clause, so an update rewrites Position, Active
     * and the three timestamps of one person and spec pair.
     */
    public int update(Position row) {
        if (updateStatement == null) {

            String sql = "UPDATE " + tableName
                    + " SET Position=?,Active=?,RegTime=?,ModiTime=?,ServerTime=?"
                    + " WHERE PersonId=? AND SpecId=?";
            updateStatement = database.getDatabase().compileStatement(sql);
        }

        updateStatement.clearBindings();
        bindUpdateArgs(updateStatement, row);
        // Returns the number of rows changed; 0 means no row had that PersonId and SpecId.
        return updateStatement.executeUpdateDelete();
    }

    /**
     * release update statement
     */
    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
            // Clearing the field makes the next update compile a new statement.
            updateStatement = null;
        }
    }

    /**
     * Builds the condition text without the WHERE keyword from the Tariff token; a null token
     * gives an empty string and no WHERE clause.
     */
    public String buildWhereClause(Tariff data) {
        String whereStr = "";

        if (data != null) {
            ArrayList<String> conditions = new ArrayList<>();

            int iVal;
            // band, amount and zone filter only when above 0, so an Active value of 0 cannot be
            // picked out this way; code filters PersonId when not 0, including negative values.
            // Example: code 12 and zone 4 give buildWhere a.PersonId = 12 and a.SpecId = 4.
            if ((iVal = data.band) > 0)
                conditions.add(String.format("a.Position = %d", iVal));

            if ((iVal = data.amount) > 0)
                conditions.add(String.format("a.Active = %d", iVal));

            if ((iVal = data.code) != 0)
                conditions.add(String.format("a.PersonId = %d", iVal));

            if ((iVal = data.zone) > 0)
                conditions.add(String.format("a.SpecId = %d", iVal));

            whereStr = buildWhere(data, conditions);
        }

        return whereStr;
    }

    /**
     * Removes every spec row of the given person; the id goes in as an argument, not as SQL text.
     */
    public void deleteByPersonId(int personId) {
        String tmplt = String.format("DELETE FROM %s WHERE PersonId = ?", tableName);
        String[] args = new String[]{String.valueOf(personId)};
        database.execute(tmplt, args);
    }

    public PositionList findAll(Tariff query) {
        // Uses the inherited defaultOrder; when it is empty, select adds no ORDER BY.
        return select(query, defaultOrder);
    }

    public PositionList select(Tariff query, String sortOrder) {
        // Falls back to a plain select under the same alias a, so conditions written as a.Column
        // fit either form.
        String select = !TextUtil.isEmpty(customSelect)
                ? customSelect
                : String.format("SELECT a.* FROM %s a", tableName);
        String where = buildWhereClause(query);
        // Turns an empty sort order into null, so only a non-empty one adds ORDER BY.
        if (TextUtil.isEmpty(sortOrder))
            sortOrder = null;
        String sql = String.format("%s%s%s", select,
                !TextUtil.isEmpty(where)
                        ? String.format(" WHERE %s", where) : "",
                !TextUtil.isEmpty(sortOrder)
                        ? " ORDER BY " + sortOrder : "");

        PositionList result = new PositionList();
        fillList(result, sql);
        return result;
    }

    /**
     * Reads all rows of the query into the list, then calls onListLoaded.
     */
    public void fillList(PositionList result, String select) {
        // The cursor is closed in finally, even if mapping a row throws.
        Cursor cursor = rawQuery(select);
        try {
            // The count check skips the loop on an empty result and leaves the list empty.
            if ((cursor.getCount() > 0) && cursor.moveToFirst()) {
                do {
                    Position item = cursorToPersonSpec(cursor);
                    result.add(item);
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
    public int insertRow(Position data) {
        // Unlike insert, this path leaves out ignored columns and puts the current time in place
        // of a null dateFrom or dateChecked.
        ContentValues values = toContentValues(data, true);

        long id;
        id = database.getDatabase().insert(tableName, null, values);

        // The row ID, -1 on failure, is narrowed to int.
        return (int) id;
    }

    /**
     * Binds in the order of the INSERT column list, with the current time as ModiTime whatever the
     * record holds in dateTo.
     */
    public void bindInsertArgs(SQLiteStatement sts, Position data) {
        sts.bindLong(1, data.sequence); // Position
        sts.bindLong(2, data.rank); // Active
        sts.bindString(3, TextUtil.formatDate(data.dateFrom, "yyyy-MM-dd'T'HH:mm:ss", ""));
        sts.bindString(4, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", "")); // ModiTime
        sts.bindString(5, TextUtil.formatDate(data.dateChecked, "yyyy-MM-dd'T'HH:mm:ss", "")); // ServerTime
        sts.bindLong(6, data.personKey); // PersonId
        sts.bindLong(7, data.code); // SpecId
    }

    /**
     * Binds the same values as bindInsertArgs; here the last two fill the WHERE PersonId and
     * SpecId placeholders.
     */
    public void bindUpdateArgs(SQLiteStatement sts, Position data) {
        sts.bindLong(1, data.sequence);
        sts.bindLong(2, data.rank);
        sts.bindString(3, TextUtil.formatDate(data.dateFrom, "yyyy-MM-dd'T'HH:mm:ss", ""));
        sts.bindString(4, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        sts.bindString(5, TextUtil.formatDate(data.dateChecked, "yyyy-MM-dd'T'HH:mm:ss", ""));

        sts.bindLong(6, data.personKey);
        sts.bindLong(7, data.code);
    }

    /**
     * Each column is added only if ignoredColumns is null or lacks its name, so a caller can keep
     * columns out of the write.
     */
    public ContentValues toContentValues(Position data, boolean strictly) {
        ContentValues values = new ContentValues();

        if (ignoredColumns == null
                || !ignoredColumns.contains("Position"))
            values.put("Position", data.sequence); // Position

        if (ignoredColumns == null
                || !ignoredColumns.contains("Active"))
            values.put("Active", data.rank); // Active

        if (ignoredColumns == null
                || !ignoredColumns.contains("RegTime"))
            values.put("RegTime", TextUtil.formatDate(data.dateFrom != null
                    ? data.dateFrom : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", "")); // RegTime

        if (ignoredColumns == null
                || !ignoredColumns.contains("ModiTime"))
            values.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", "")); // ModiTime

        if (ignoredColumns == null
                || !ignoredColumns.contains("ServerTime"))
            values.put("ServerTime", TextUtil.formatDate(data.dateChecked != null
                    ? data.dateChecked : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", "")); // ServerTime

        if (ignoredColumns == null
                || !ignoredColumns.contains("PersonId"))
            values.put("PersonId", data.personKey); // PersonId

        if (ignoredColumns == null
                || !ignoredColumns.contains("SpecId"))
            values.put("SpecId", data.code); // SpecId

        return values;
    }

    /**
     * Reads each column only if the cursor has it and it is not NULL, so it works with the join
     * query and with a plain SELECT a.*. ModiTime goes to dateTo, and the joined SpecCode and
     * SpecName go to title and description.
     */
    public Position cursorToPersonSpec(Cursor cursor) {

        Position data = new Position();

        int i1;
        i1 = cursor.getColumnIndex("Position");
        if (i1 > (-1) && !cursor.isNull(i1))
            data.sequence = cursor.getInt(i1);

        i1 = cursor.getColumnIndex("Active");
        if (i1 > (-1) && !cursor.isNull(i1)) data.rank = cursor.getInt(i1);

        i1 = cursor.getColumnIndex("RegTime");
        if (i1 > (-1) && !cursor.isNull(i1)) {
            data.dateFrom = TextUtil.parseDate(cursor.getString(i1), "yyyy-MM-dd'T'HH:mm:ss");
        }
        i1 = cursor.getColumnIndex("ModiTime");
        if (i1 > (-1) && !cursor.isNull(i1)) {
            data.dateTo = TextUtil.parseDate(cursor.getString(i1), "yyyy-MM-dd'T'HH:mm:ss");
        }
        i1 = cursor.getColumnIndex("ServerTime");
        if (i1 > (-1) && !cursor.isNull(i1)) {
            data.dateChecked = TextUtil.parseDate(cursor.getString(i1), "yyyy-MM-dd'T'HH:mm:ss");
        }
        i1 = cursor.getColumnIndex("PersonId");
        if (i1 > (-1) && !cursor.isNull(i1)) data.personKey = cursor.getInt(i1);

        i1 = cursor.getColumnIndex("SpecId");
        if (i1 > (-1) && !cursor.isNull(i1)) data.code = cursor.getInt(i1);

        i1 = cursor.getColumnIndex("SpecCode");
        if (i1 > (-1) && !cursor.isNull(i1)) data.title = cursor.getString(i1);

        i1 = cursor.getColumnIndex("SpecName");
        if (i1 > (-1) && !cursor.isNull(i1)) data.description = cursor.getString(i1);

        // A row that fails isValid comes back as null.
        return data.isValid() ? data : null;
    }
}
