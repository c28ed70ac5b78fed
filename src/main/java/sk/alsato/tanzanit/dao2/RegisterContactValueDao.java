/*
 * Stores links between a register and contact values in reg_RegisterContactValue, each row keyed
 * by RegisterId, TypeId and ContactValueId and mapped to a Refund: id, paymentId and amount hold
 * the key, reason the Note, requestedDate and approvedDate the RegTime and ServerTime. Reads
 * follow the same query, fillList and readRow path as ContactValueDao2, after which onListLoaded
 * can attach the linked Invoice2 through ContactValueDao2.findById. insertRow writes a link row
 * and then, through applyContactValue, inserts or updates the linked contact value itself.
 */
package sk.alsato.tanzanit.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.records.Refund;
import sk.alsato.tanzanit.records.RefundList;
import sk.alsato.tanzanit.records.Review;

import static d.a.a.util.TextUtil.formatDate;
import static d.a.a.util.TextUtil.isEmpty;
import static d.a.a.util.TextUtil.parseDate;

public class RegisterContactValueDao extends TableDao {

    public RegisterContactValueDao() {
        this(null);
    }

    /**
     * TypeName from cl_ContactValueType goes to note; defaultOrder makes findAll return rows
     * sorted by TypeId.
     */
    public RegisterContactValueDao(TanzanitDatabase dbManager) {
        super();
        super.setDatabase(dbManager);
        tableName = "reg_RegisterContactValue";
        customSelect = String.format("SELECT a.*, cvt.Name as TypeName FROM %s a INNER JOIN cl_ContactValueType cvt ON cvt.CodeId = a.TypeId"
                , "reg_RegisterContactValue");
        defaultOrder = "a.TypeId";
    }

    /**
     * Only when the inherited rowCount is 1, each loaded link gets its contact value looked up by
     * amount (the ContactValueId) and stored in invoice; a missing row leaves invoice null. The
     * lookup DAO is created without this DAO's database.
     */
    public void onListLoaded(RefundList rows) {
        if (rowCount == 1) {
            ContactValueDao2 dao = new ContactValueDao2();
            for (Refund item : rows) {
                item.invoice = dao.findById(item.amount);
            }
        }
    }

    /**
     * Compiled once and reused; executeInsert returns the row id or -1 on failure. Unlike
     * insertRow, this path does not write the linked contact value.
     */
    public long insert(Refund item) {
        if (insertStatement == null) {
            String sql = "INSERT INTO " + tableName + " (Note,RegTime,ModiTime,ServerTime,RegisterId,TypeId,ContactValueId) VALUES (?,?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        insertStatement.clearBindings();

        bindInsert(insertStatement, item);
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
            insertStatement = null;
        }
    }

    /**
     * Only Note and the three times can change here; positions 5 to 7 bind the key that selects
     * the row, so moving a link to another key takes a delete and an insert.
     */
    public int update(Refund item) {
        if (updateStatement == null) {
            String sql = "UPDATE " + tableName + " SET Note=?,RegTime=?,ModiTime=?,ServerTime=? WHERE RegisterId=? AND TypeId=? AND ContactValueId=?";
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();

        bindUpdate(updateStatement, item);
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
        }
    }

    /**
     * id filters on any nonzero value, score (TypeId) and rank (ContactValueId) only when
     * positive. Example: id 12, score 0, rank 4 gives a.RegisterId = 12 and a.ContactValueId = 4.
     */
    public String buildWhere(Review filter) {
        String where = "";
        if (filter != null) {
            ArrayList<String> and = new ArrayList<>();
            if (filter.id != 0) {
                and.add(String.format("a.RegisterId = %d", filter.id));
            }
            if (filter.score > 0) {
                and.add(String.format("a.TypeId = %d", filter.score));
            }
            if (filter.rank > 0) {
                and.add(String.format("a.ContactValueId = %d", filter.rank));
            }
            where = buildWhere(filter, and);
        }
        return where;
    }

    /**
     * Removes every link of one register; the id goes in as a bound argument, not as SQL text.
     */
    public void deleteByRegisterId(int registerId) {
        String query = String.format("DELETE FROM %s WHERE RegisterId = ?", tableName);
        database.execute(query, new String[]{String.valueOf(registerId)});
    }

    public RefundList findAll(Review filter) {
        return query(filter, defaultOrder);
    }

    /**
     * Same assembly as in ContactValueDao2: customSelect or a plain aliased select, the WHERE from
     * buildWhere, and ORDER BY only for a non-empty orderBy.
     */
    public RefundList query(Review filter, String orderBy) {
        String query = !isEmpty(customSelect) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);
        String where = buildWhere(filter);
        if (isEmpty(orderBy)) {
            orderBy = null;
        }
        query = String.format("%s%s%s"
                , query
                , (!isEmpty(where) ? String.format(" WHERE %s", where) : "")
                , (!isEmpty(orderBy) ? String.format(" ORDER BY %s", orderBy) : ""));
        RefundList list = new RefundList();
        fillList(list, query);
        return list;
    }

    /**
     * Rows readRow rejects are skipped, so the list holds only valid items. The cursor is closed
     * before onListLoaded runs, which may issue further queries.
     */
    public void fillList(RefundList list, String query) {
        Cursor cursor = rawQuery(query);
        try {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        Refund item = readRow(cursor);
                        if (item != null) {
                            list.add(item);
                        }
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            cursor.close();
        }
        onListLoaded(list);
    }

    /**
     * The insert result is cast to int. Whenever it is nonzero and not -1, the linked contact
     * value is also written through applyContactValue.
     */
    public int insertRow(Refund item) {
        ContentValues values = toContentValues(item, true);
        // SQLiteDatabase.insert returns -1 on error, so the check keeps applyContactValue from
        // running unless the link row was written.
        int code = (int) database.getDatabase().insert(tableName, null, values);
        if (code != 0 && code != -1) {
            applyContactValue(item);
        }
        return code;
    }

    /**
     * Binding order matches the insert column list: 1 Note from reason, NULL when empty; 2 RegTime
     * from requestedDate; 3 ModiTime set to now; 4 ServerTime from approvedDate; 5 to 7 the key
     * from id, paymentId and amount.
     */
    public void bindInsert(SQLiteStatement statement, Refund item) {
        if (isEmpty(item.reason)) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, item.reason);
        }
        statement.bindString(2, formatDate(item.requestedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(3, formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(4, formatDate(item.approvedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(5, item.id);
        statement.bindLong(6, item.paymentId);
        statement.bindLong(7, item.amount);
    }

    /**
     * Same order as bindInsert; here positions 1 to 4 fill the SET list and 5 to 7 the WHERE key.
     */
    public void bindUpdate(SQLiteStatement statement, Refund item) {
        if (isEmpty(item.reason)) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, item.reason);
        }
        statement.bindString(2, formatDate(item.requestedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(3, formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(4, formatDate(item.approvedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(5, item.id);
        statement.bindLong(6, item.paymentId);
        statement.bindLong(7, item.amount);
    }

    /**
     * Skips columns named in ignoredColumns; a null requestedDate or approvedDate becomes the
     * current time, and Note stores reason as given, even when empty.
     */
    public ContentValues toContentValues(Refund item, boolean insert) {
        ContentValues values = new ContentValues();
        if (ignoredColumns == null || !ignoredColumns.contains("Note")) {
            values.put("Note", item.reason);
        }
        if (ignoredColumns == null || !ignoredColumns.contains("RegTime")) {
            values.put("RegTime", formatDate(item.requestedDate != null ? item.requestedDate : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if (ignoredColumns == null || !ignoredColumns.contains("ModiTime")) {
            values.put("ModiTime", formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if (ignoredColumns == null || !ignoredColumns.contains("RegisterId")) {
            values.put("RegisterId", item.id);
        }
        if (ignoredColumns == null || !ignoredColumns.contains("TypeId")) {
            values.put("TypeId", item.paymentId);
        }
        if (ignoredColumns == null || !ignoredColumns.contains("ContactValueId")) {
            values.put("ContactValueId", item.amount);
        }
        if (ignoredColumns == null || !ignoredColumns.contains("ServerTime")) {
            values.put("ServerTime", formatDate(item.approvedDate != null ? item.approvedDate : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        return values;
    }

    /**
     * ModiTime is read into processedDate and TypeName into note; absent or NULL columns leave
     * defaults. Returns null for a row isValid rejects, which fillList then drops.
     */
    public Refund readRow(Cursor cursor) {
        Refund data = new Refund();
        int index = cursor.getColumnIndex("Note");
        if (index > -1 && !cursor.isNull(index)) {
            data.reason = cursor.getString(index);
        }
        index = cursor.getColumnIndex("RegTime");
        if (index > -1 && !cursor.isNull(index)) {
            data.requestedDate = parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        index = cursor.getColumnIndex("ModiTime");
        if (index > -1 && !cursor.isNull(index)) {
            data.processedDate = parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        index = cursor.getColumnIndex("RegisterId");
        if (index > -1 && !cursor.isNull(index)) {
            data.id = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("TypeId");
        if (index > -1 && !cursor.isNull(index)) {
            data.paymentId = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("ContactValueId");
        if (index > -1 && !cursor.isNull(index)) {
            data.amount = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("TypeName");
        if (index > -1 && !cursor.isNull(index)) {
            data.note = cursor.getString(index);
        }
        index = cursor.getColumnIndex("ServerTime");
        if (index > -1 && !cursor.isNull(index)) {
            data.approvedDate = parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        return data.isValid() ? data : null;
    }

    /**
     * Does nothing without an attached invoice. An existing contact value, found by its number, is
     * rewritten only when its lineCount (stored as State) is 3 and is otherwise left as is; a
     * missing one is inserted. Both writes go through the Invoice2 methods with this DAO's
     * database.
     */
    public void applyContactValue(Refund refund) {
        if (refund.invoice != null) {
            ContactValueDao2 itemDao = new ContactValueDao2(database);
            boolean exists = itemDao.existsById(refund.invoice.number);
            if (exists) {
                if (refund.invoice.lineCount == 3) {
                    refund.invoice.update(database);
                }
            } else {
                refund.invoice.insert(database);
            }
        }
    }
}
