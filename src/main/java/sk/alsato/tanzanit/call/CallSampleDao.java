/*
 * Stores call samples in the call_Sample table and reads them back as CallHistory records. Writes
 * go one of two ways. insertRecord and updateRecord use compiled statements that are cached in
 * inherited fields and filled by bindInsert and bindUpdate. save builds ContentValues and then
 * stores the attached amount through saveChild. Reads start in queryList, which joins an optional
 * custom select, the conditions from buildWhere and an order into SQL. fillList then walks the
 * cursor through readRecord and finally calls afterLoad. A cached statement stays open until its
 * close method runs.
 */
package sk.alsato.tanzanit.call;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.batch.UserBatchDao;
import sk.alsato.tanzanit.model2.CallHistory;
import sk.alsato.tanzanit.model2.CallHistoryList;
import sk.alsato.tanzanit.model2.OrderKeyRecord;
import d.a.a.util.CursorUtil;
import d.a.a.util.TextUtil;

/**
 * DAO for call samples
 */
public class CallSampleDao extends TableDao {

    /**
     * The writers format dates with this pattern and readRecord parses them with it, so text
     * stored under any other pattern would not parse back into a Date.
     */
    private static final String DATETIME_FORMAT             = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String COL_REG_TIME                = "RegTime";
    private static final String COL_MODI_TIME               = "ModiTime";
    /**
     * The column takes the record's deletedDate on write and fills deletedDate on read.
     */
    private static final String COL_SERVER_TIME             = "ServerTime";
    private static final String COL_CALL_ID                 = "CallId";
    /**
     * The column carries CallHistory.entryId in both directions, and loadBatches uses that id to
     * look up each sample's batch.
     */
    private static final String COL_BATCH_ID                = "UserBatchId";
    private static final String COL_PRODUCT_NAME            = "ProductName";

    public CallSampleDao() {
        this(null);
    }

    /**
     * Every statement and query below is built from tableName and defaultOrder, so both must be
     * set here before any other call.
     */
    public CallSampleDao(TanzanitDatabase database) {
        super.setDatabase(database);
        tableName = "call_Sample";
        defaultOrder = "a.rowId";
    }

    /**
     * fillList calls this hook after the cursor is closed, with the full list; here it does
     * nothing.
     */
    public void afterLoad(CallHistoryList result) {}

    public long insertRecord(CallHistory record) {
        // The statement is compiled on the first call and reused afterwards, until
        // closeInsertStatement drops it and the next call compiles it again.
        if (insertStatement == null) {
            // compile insert statement
            String sql = "INSERT INTO " + tableName +
                " (" + COL_REG_TIME + "," + COL_MODI_TIME + "," + COL_SERVER_TIME + "," + COL_CALL_ID + "," + COL_BATCH_ID + ")" +
                " VALUES (?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        // Old values are cleared so that nothing bound for the previous record stays on the reused
        // statement.
        insertStatement.clearBindings();
        bindInsert(insertStatement, record);
        // executeInsert returns the new row id, or -1 when the insert fails.
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        // Closing twice is harmless because the field is nulled after the first close.
        if (insertStatement != null) {
            insertStatement.close();
            insertStatement = null;
        }
    }

    /**
     * The row is matched by CallId and UserBatchId together, so changing either key on the record
     * makes it target a different row; the return value is the number of rows changed, 0 when none
     * match.
     */
    public int updateRecord(CallHistory record) {
        if (updateStatement == null) {
            // compile update statement
            String sql = "UPDATE " + tableName + " SET " +
                COL_REG_TIME + "=?," + COL_MODI_TIME + "=?," + COL_SERVER_TIME + "=?" +
                " WHERE " + COL_CALL_ID + "=?" + " AND " + COL_BATCH_ID + "=?";
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        // The statement is reused, so bindings are cleared before bindUpdate fills all five
        // placeholders.
        updateStatement.clearBindings();
        bindUpdate(updateStatement, record);
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
            updateStatement = null;
        }
    }

    /**
     * The method turns the filter into equality conditions: code selects CallId and sequence
     * selects UserBatchId, and a zero value leaves that condition out. For example, code 12 with
     * sequence 0 adds only "a.CallId = 12".
     */
    public String buildWhere(OrderKeyRecord filter) {
        if (filter != null) {
            ArrayList<String> where = new ArrayList<String>();
            if (filter.code != 0) {
                where.add(String.format("a.%s = %d", COL_CALL_ID, filter.code));
            }
            // batches
            if (filter.sequence != 0) {
                where.add(String.format("a.%s = %d", COL_BATCH_ID, filter.sequence));
            }
            // The inherited overload gets both the filter and the collected conditions and
            // produces the final text.
            return buildWhere(filter, where);
        }
        // With no filter the text is empty, so queryList adds no WHERE clause.
        return "";
    }

    /**
     * When includeBatches is true the call's user batches are removed first, through UserBatchDao
     * on the same database, and then the samples. The id is passed as a bound argument.
     */
    public void deleteByCallId(int callId, boolean includeBatches) {
        if (includeBatches) {
            UserBatchDao batchDao = new UserBatchDao(database);
            batchDao.deleteForCall(callId);
        }
        String sql = String.format("DELETE FROM %s WHERE %s = ?", tableName, COL_CALL_ID);
        database.execute(sql, new String[]{String.valueOf(callId)});
    }

    public CallHistoryList findList(OrderKeyRecord filter) {
        return queryList(filter, defaultOrder);
    }

    /**
     * The SQL is built as select, then an optional " WHERE ...", then an optional " ORDER BY ...".
     * For example, with no customSelect, a non-empty where W and the order a.rowId, the result is
     * "SELECT a.* FROM call_Sample a WHERE W ORDER BY a.rowId".
     */
    public CallHistoryList queryList(OrderKeyRecord filter, String orderBy) {
        String selectBase;
        // A customSelect replaces the default select but still gets the same where and order
        // appended, so it must alias the table as "a" for the buildWhere conditions to resolve.
        if (TextUtil.isEmpty(customSelect)) {
            selectBase = String.format("SELECT a.* FROM %s a", tableName);
        } else {
            selectBase = customSelect;
        }

        String where = buildWhere(filter);
        if (TextUtil.isEmpty(orderBy)) orderBy = null;

        String sql = String.format("%s%s%s", selectBase,
            (!TextUtil.isEmpty(where)) ? String.format(" WHERE %s", where) : "",
            (!TextUtil.isEmpty(orderBy)) ? String.format(" ORDER BY %s", orderBy) : ""
        );

        CallHistoryList result = new CallHistoryList();
        fillList(result, sql);

        return result;
    }

    /**
     * The full query runs with no order and the first row read is returned, or null when no active
     * record matched.
     */
    public CallHistory findFirst(OrderKeyRecord filter) {
        ArrayList<CallHistory> list = queryList(filter, null);
        return (list.size() > 0) ? list.get(0) : null;
    }

    public void fillList(CallHistoryList result, String sql) {
        // The cursor is closed in the finally block even if readRecord throws. afterLoad runs only
        // when the whole read succeeds.
        Cursor cur = rawQuery(sql);
        try {
            if (cur.getCount() > 0 && cur.moveToFirst()) {
                do {
                    CallHistory record = readRecord(cur);
                    // readRecord returns null for inactive rows, so these are left out and the
                    // list can be shorter than the cursor.
                    if (record != null) result.add(record);
                } while (cur.moveToNext());
            }
        } finally {
            cur.close();
        }
        afterLoad(result);
    }

    /**
     * Inserts through ContentValues, not the cached statement. Child data is saved only when the
     * returned row id is positive.
     */
    public int save(CallHistory result) {
        ContentValues values = toContentValues(result, true);
        // SQLiteDatabase.insert returns -1 on error, and the long row id is narrowed to int here.
        int sequence = (int) database.getDatabase().insert(tableName, null, values);
        if (sequence > 0) {
            saveChild(result);
        }
        return sequence;
    }

    /**
     * Only the amount is stored as child data, and only when it is non-null.
     */
    public void saveChild(CallHistory call) {
        // save amount
        if (call.amount != null) call.amount.insert(database);
    }

    /**
     * The indexes follow the placeholder order of insertRecord's SQL: RegTime, ModiTime,
     * ServerTime, CallId, UserBatchId. ModiTime always takes the current time, not the record's
     * modifiedDate.
     */
    public void bindInsert(SQLiteStatement stmt, CallHistory record) {
        stmt.bindString(1, TextUtil.formatDate(record.createdDate, DATETIME_FORMAT, ""));
        stmt.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), DATETIME_FORMAT, ""));
        stmt.bindString(3, TextUtil.formatDate(record.deletedDate, DATETIME_FORMAT, ""));

        stmt.bindLong(4, record.callId);
        stmt.bindLong(5, record.entryId);
    }

    /**
     * The five indexes line up with the SET columns and then the WHERE keys of updateRecord's SQL,
     * so CallId and UserBatchId here select the row instead of changing it.
     */
    public void bindUpdate(SQLiteStatement stmt, CallHistory record) {
        stmt.bindString(1, TextUtil.formatDate(record.createdDate, DATETIME_FORMAT, ""));
        stmt.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), DATETIME_FORMAT, ""));
        stmt.bindString(3, TextUtil.formatDate(record.deletedDate, DATETIME_FORMAT, ""));

        stmt.bindLong(4, record.callId);
        stmt.bindLong(5, record.entryId);
    }

    /**
     * A column is written only when it is not listed in ignoredColumns. A null createdDate or
     * deletedDate becomes the current time, unlike bindInsert, which formats the record's own
     * value.
     */
    public ContentValues toContentValues(CallHistory record, boolean addDefaults) {
        ContentValues values = new ContentValues();
        if (ignoredColumns == null || !ignoredColumns.contains(COL_REG_TIME)) {
            Date createdAt = (record.createdDate != null) ? record.createdDate : Calendar.getInstance().getTime();
            values.put(COL_REG_TIME, TextUtil.formatDate(createdAt, DATETIME_FORMAT, ""));
        }
        if (ignoredColumns == null || !ignoredColumns.contains(COL_MODI_TIME)) {
            // ModiTime is always the time of the save, whatever modifiedDate holds.
            values.put(COL_MODI_TIME, TextUtil.formatDate(Calendar.getInstance().getTime(), DATETIME_FORMAT, ""));
        }
        if (ignoredColumns == null || !ignoredColumns.contains(COL_SERVER_TIME)) {
            Date deletedAt = (record.deletedDate != null) ? record.deletedDate : Calendar.getInstance().getTime();
            values.put(COL_SERVER_TIME, TextUtil.formatDate(deletedAt, DATETIME_FORMAT, ""));
        }
        if (ignoredColumns == null || !ignoredColumns.contains(COL_CALL_ID)) {
            values.put(COL_CALL_ID, record.callId);
        }
        if (ignoredColumns == null || !ignoredColumns.contains(COL_BATCH_ID)) {
            values.put(COL_BATCH_ID, record.entryId);
        }
        return values;
    }

    /**
     * Sets rowCount before any lookup. Runs one findById per sample, keyed by entryId, and
     * overwrites each sample's amount with the result.
     */
    public void loadBatches(CallHistoryList list) {
        // attach the user batch of each sample
        UserBatchDao batchDao = new UserBatchDao();
        batchDao.rowCount = 1;
        // findById's result is assigned as is, so every sample's amount is replaced, even one that
        // already held a value.
        for (CallHistory call : list) {
            call.amount = batchDao.findById(call.entryId);
        }
    }

    /**
     * Columns are looked up by name, so an absent or NULL column leaves the field at its default.
     * Returns null when the record is not active.
     */
    public CallHistory readRecord(Cursor cur) {
        CallHistory record = new CallHistory();

        // Each column is looked up by name because the cursor layout depends on the select used,
        // which may be a customSelect.
        int column = cur.getColumnIndex(COL_REG_TIME);
        if (column > -1 && !cur.isNull(column)) {
            record.createdDate = TextUtil.parseDate(cur.getString(column), DATETIME_FORMAT);
        }
        column = cur.getColumnIndex(COL_MODI_TIME);
        if (column > -1 && !cur.isNull(column)) {
            record.modifiedDate = TextUtil.parseDate(cur.getString(column), DATETIME_FORMAT);
        }
        column = cur.getColumnIndex(COL_SERVER_TIME);
        if (column > -1 && !cur.isNull(column)) {
            record.deletedDate = TextUtil.parseDate(cur.getString(column), DATETIME_FORMAT);
        }
        column = cur.getColumnIndex(COL_CALL_ID);
        if (column > -1 && !cur.isNull(column)) {
            record.callId = cur.getInt(column);
        }
        column = cur.getColumnIndex(COL_BATCH_ID);
        if (column > -1 && !cur.isNull(column)) {
            record.entryId = cur.getInt(column);
        }

        CursorUtil.getStringOrDefault(cur, COL_PRODUCT_NAME, "");

        return record.isActive() ? record : null;
    }
}
