/*
 * Stores call-to-person links in the call_Person table. PersonId maps to siteId, CallId maps to
 * productId, and the three timestamps map to DocumentEntry dates stored as yyyy-MM-dd'T'HH:mm:ss
 * text. Writes go either through two lazily compiled statements cached in inherited fields and
 * filled by the bind methods, or through insertRow via toContentValues; every write stamps
 * ModiTime with the current time. Reads build SQL in queryList from buildWhereClause, run it in
 * fillList, and turn each cursor row into an entry with readRecord.
 */
package sk.alsato.tanzanit.call;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model2.DocumentEntry;
import sk.alsato.tanzanit.model2.DocumentList;
import sk.alsato.tanzanit.model2.InvoiceKeyRecord;

public class CallPersonDao extends TableDao {

    public CallPersonDao() {
        this(null);
    }

    public CallPersonDao(TanzanitDatabase database) {
        setDatabase(database);
        tableName = "call_Person";
        defaultOrder = "a.rowId";
    }

    public void onLoaded(DocumentList records) {
        // no post-processing of loaded records
    }

    /**
     * The compiled statement is reused until closeInsertStatement releases it, and clearBindings
     * drops the previous record's values first. Unlike insertRow, a null createdAt or validUntil
     * is passed to formatDate as it is rather than replaced by the current time.
     */
    public long insertRecord(DocumentEntry record) {
        if (insertStatement == null) {
            String sql = "INSERT INTO " + tableName + " (" +
                    "PersonId,RegTime,ModiTime,ServerTime,CallId" +
                    ") VALUES (?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        insertStatement.clearBindings();

        bindInsertArgs(insertStatement, record);
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement != null) { insertStatement.close(); insertStatement = null; }
    }

    /**
     * bindUpdateArgs binds in the insert order, so CallId lands in the fifth placeholder, the
     * WHERE key, and is never itself changed. Returns the number of rows updated, which is 0 when
     * no row has that CallId.
     */
    public int updateRecord(DocumentEntry record) {
        if (updateStatement == null) {
            String sql = "UPDATE " + tableName + " SET " +
                    "PersonId=?,RegTime=?,ModiTime=?,ServerTime=? " +
                    "WHERE CallId=?";
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();

        bindUpdateArgs(updateStatement, record);
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) { updateStatement.close(); updateStatement = null; }
    }

    /**
     * A zero sequence or code adds no condition for that column. For example, code 7 with sequence
     * 0 gives the single part a.CallId = 7, which buildWhere then combines for the filter.
     */
    public String buildWhereClause(InvoiceKeyRecord filter) {
        if (filter == null) return "";

        ArrayList<String> parts = new ArrayList<>();

        int sequence = filter.sequence;
        if (sequence != 0) parts.add(String.format("a.PersonId = %d", sequence));

        int code = filter.code;
        if (code != 0) parts.add(String.format("a.CallId = %d", code));

        return buildWhere(filter, parts);
    }

    public void deleteByCallId(int callId) {
        String sql = String.format("DELETE FROM %s WHERE CallId = ?",tableName);
        database.execute(sql,new String[]{String.valueOf(callId)});
    }

    /**
     * A customSelect must still alias the table as a, because the where clause uses a.-prefixed
     * columns. An empty sort means no ORDER BY, so rows come back in SQLite's unspecified order.
     */
    public DocumentList queryList(InvoiceKeyRecord filter, String sort) {
        String select = !TextUtil.isEmpty(customSelect) ? customSelect:
                String.format("SELECT a.* FROM %s a",tableName);

        String where = buildWhereClause(filter);
        if (TextUtil.isEmpty(sort)) sort = null;

        String sql = String.format("%s%s%s",
                select,
                !TextUtil.isEmpty(where) ? String.format(" WHERE %s",where) : "",
                !TextUtil.isEmpty(sort) ? String.format(" ORDER BY %s",sort) : ""
        );
        DocumentList result = new DocumentList();
        fillList(result, sql);
        return result;
    }

    /**
     * A callId of 0 adds no CallId condition, so the lookup is then not limited to one call.
     */
    public DocumentEntry findByCallId(int callId) {
        InvoiceKeyRecord filter = new InvoiceKeyRecord();
        filter.code = callId;
        return findFirst(filter);
    }

    /**
     * The result can be null even when rows match, because fillList adds readRecord's null for
     * non-persistable rows.
     */
    public DocumentEntry findFirst(InvoiceKeyRecord filter) {
        ArrayList<DocumentEntry> list = queryList(filter,null);
        if (list.size() > 0) return list.get(0);
        return null;
    }

    /**
     * The cursor is closed in finally even when reading a row throws, and onLoaded runs only after
     * a complete read.
     */
    public void fillList(DocumentList list, String sql) {
        Cursor cursor = rawQuery(sql);
        try {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        DocumentEntry entry = readRecord(cursor);
                        list.add(entry);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            cursor.close();
        }
        onLoaded(list);
    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 on failure, here narrowed to int.
     */
    public int insertRow(DocumentEntry source) {
        ContentValues values = toContentValues(source,true);
        return (int)database.getDatabase().insert(tableName,null,values);
    }

    /**
     * The pre-increment yields positions 1 to 5 in the column order of the INSERT. ModiTime always
     * gets the current time, never record.updatedAt.
     */
    public void bindInsertArgs(SQLiteStatement statement, DocumentEntry record) {
        int index = 0;

        statement.bindLong(1 + index,record.siteId);
        statement.bindString(1 + ++index,TextUtil.formatDate(record.createdAt, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(1 + ++index,TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(1 + ++index,TextUtil.formatDate(record.validUntil, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(1 + ++index,record.productId);
    }

    public void bindUpdateArgs(SQLiteStatement statement, DocumentEntry record) {
        int index = 0;

        statement.bindLong(1 + index,record.siteId);
        statement.bindString(1 + ++index,TextUtil.formatDate(record.createdAt, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(1 + ++index,TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(1 + ++index,TextUtil.formatDate(record.validUntil, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(1 + ++index,record.productId);
    }

    /**
     * A column named in ignoredColumns is left out. A null createdAt or validUntil falls back to
     * the current time, and ModiTime is always the current time.
     */
    public ContentValues toContentValues(DocumentEntry record, boolean includeKey) {
        ContentValues values = new ContentValues();
        ArrayList<String> skip = ignoredColumns;
        if (skip == null || !skip.contains("PersonId")) values.put("PersonId",record.siteId);
        if (skip == null || !skip.contains("RegTime")) {
            Date regTime = record.createdAt;
            if (regTime == null) regTime = Calendar.getInstance().getTime();
            values.put("RegTime",TextUtil.formatDate(regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if (skip == null || !skip.contains("ModiTime")) {
            Date modiTime = Calendar.getInstance().getTime();
            values.put("ModiTime",TextUtil.formatDate(modiTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if (skip == null || !skip.contains("ServerTime")) {
            Date serverTime = record.validUntil;
            if (serverTime == null) serverTime = Calendar.getInstance().getTime();
            values.put("ServerTime",TextUtil.formatDate(serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if (skip == null || !skip.contains("CallId")) values.put("CallId",record.productId);
        return values;
    }

    /**
     * getColumnIndex returns -1 for a column the query did not select, for instance with a
     * customSelect. Such columns and NULL columns keep the entry's defaults, and the method
     * returns null when isPersistable() is false.
     */
    public DocumentEntry readRecord(Cursor cursor) {
        DocumentEntry record = new DocumentEntry();

        int index = cursor.getColumnIndex("PersonId");
        if (index > -1 && !cursor.isNull(index)) record.siteId = cursor.getInt(index);

        index = cursor.getColumnIndex("RegTime");
        if (index > -1 && !cursor.isNull(index))
            record.createdAt = TextUtil.parseDate(cursor.getString(index),"yyyy-MM-dd'T'HH:mm:ss");

        index = cursor.getColumnIndex("ModiTime");
        if (index > -1 && !cursor.isNull(index))
            record.updatedAt = TextUtil.parseDate(cursor.getString(index),"yyyy-MM-dd'T'HH:mm:ss");

        index = cursor.getColumnIndex("ServerTime");
        if (index > -1 && !cursor.isNull(index))
            record.validUntil = TextUtil.parseDate(cursor.getString(index),"yyyy-MM-dd'T'HH:mm:ss");

        index = cursor.getColumnIndex("CallId");
        if (index > -1 && !cursor.isNull(index)) record.productId = cursor.getInt(index);

        return (record.isPersistable() ? record : null);
    }

}
