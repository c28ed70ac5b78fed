/*
 * Stores call register rows in the "call_Register" SQLite table and reads them back as CallFile
 * objects. Inserts and updates run through compiled statements that are cached in the inherited
 * insertStatement and updateStatement fields and reused until the matching close method is called.
 * Queries build a SELECT from customSelect or the table, add a WHERE built from a CallTypeD filter
 * and an optional ORDER BY, then pass every cursor row through readRow, which drops items that are
 * not active. Dates are kept as text in the "yyyy-MM-dd'T'HH:mm:ss" pattern.
 */
package sk.alsato.tanzanit.call;

import static java.lang.String.format;
import static d.a.a.util.TextUtil.formatDate;
import static d.a.a.util.TextUtil.isEmpty;
import static d.a.a.util.TextUtil.parseDate;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model2.CallFile;
import sk.alsato.tanzanit.model2.CallFileList;
import sk.alsato.tanzanit.model2.CallTypeD;

public class CallRegisterDao extends TableDao {

    public CallRegisterDao() {
        this(null);
    }

    /**
     * The no-argument constructor passes null here, so a database has to be set later before any
     * query or write runs.
     */
    public CallRegisterDao(TanzanitDatabase td) {
        super.setDatabase(td);
        tableName = "call_Register";
        defaultOrder = "a.rowId";
    }
    /**
     * Hook called by fillList with the finished list; it does nothing here, and subclasses can
     * override it.
     */
    public void onRegistersLoaded(CallFileList list) { }



    /**
     * The statement is compiled on the first call only and reused afterwards, so a burst of
     * inserts pays the compile cost once.
     */
    public long insertRegister(CallFile item) {
        if (insertStatement == null) {
            String sql = "INSERT INTO " + tableName
                + " (RegisterId,RegTime,ModiTime,ServerTime,CallId)"
                + " VALUES (?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        // A compiled statement keeps its bindings between runs, so they are cleared before each
        // row.
        insertStatement.clearBindings();

        bindInsertArgs(insertStatement, item);
        // Returns the new row id, or -1 when the insert fails.
        return insertStatement.executeInsert();
    }



    public void closeInsertStatement() {
        if (insertStatement != null)
            insertStatement.close();
    }



    /**
     * Matches rows by CallId alone, so every row with that CallId gets the same values; the count
     * of changed rows is returned, 0 when none match.
     */
    public int updateRegister(CallFile item) {
        if (updateStatement == null) {
            String sql = "UPDATE " + tableName
                + " SET RegisterId=?,RegTime=?,ModiTime=?,ServerTime=?"
                + " WHERE CallId=?";
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();

        bindUpdateArgs(updateStatement, item);

        return updateStatement.executeUpdateDelete();
    }



    public void closeUpdateStatement() {
        if (updateStatement != null)
            updateStatement.close();
    }



    /**
     * In the filter, sortOrder selects RegisterId and typeId selects CallId, and a value of 0 adds
     * no condition. For example typeId 7 with sortOrder 0 gives the single condition "a.CallId =
     * 7". A null filter gives an empty string, so no WHERE is added.
     */
    public String buildWhereClause(CallTypeD ct) {
        String s = "";
        if (ct != null) {
            ArrayList<String> conditions = new ArrayList<String>();
            if (ct.sortOrder != 0)
                conditions.add(format("a.RegisterId = %d", ct.sortOrder));
            if (ct.typeId != 0)
                conditions.add(format("a.CallId = %d", ct.typeId));

            s = buildWhere(ct, conditions);
        }
        return s;
    }



    /**
     * CallId is passed as a bound argument rather than written into the SQL text.
     */
    public void deleteByCallId(int callId) {
        this.database.execute(format("DELETE FROM %s WHERE CallId = ?",
            tableName),
            new String[] { String.valueOf(callId) });
    }



    /**
     * With an empty customSelect, a where of "a.CallId = 7" and order "a.rowId", the text becomes
     * "SELECT a.* FROM call_Register a WHERE a.CallId = 7 ORDER BY a.rowId". An empty order adds
     * no ORDER BY.
     */
    public CallFileList queryRegisters(CallTypeD ct, String order) {
        String sql = !isEmpty(customSelect) ? customSelect :
            format("SELECT a.* FROM %s a", this.tableName);

        String where = buildWhereClause(ct);
        order = isEmpty(order) ? null : order;

        sql = format("%1$s%2$s%3$s",
            sql,
            !isEmpty(where) ? format(" WHERE %s", where) : "",
            !isEmpty(order) ? format(" ORDER BY %s", order) : "");

        CallFileList list = new CallFileList();
        fillList(list, sql);

        return list;
    }



    public CallFile findByCallId(int callId) {
        CallTypeD ct = new CallTypeD();
        ct.typeId = callId;

        return findFirstRegister(ct);
    }



    /**
     * Passes no order, so the database decides which matching row comes first; every matching row
     * is still loaded before the first one is taken.
     */
    public CallFile findFirstRegister(CallTypeD ct) {
        ArrayList<CallFile> items = queryRegisters(ct, null);
        return items.size() > 0 ? items.get(0) : null;
    }



    /**
     * The cursor is closed in the finally block even if readRow throws, and the hook runs only
     * after that.
     */
    public void fillList(CallFileList list, String sql) {
        Cursor c = rawQuery(sql);
        try {
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {
                    do {
                        CallFile item = readRow(c);
                        if (item != null)
                            list.add(item);
                    } while (c.moveToNext());
                }
            }
        } finally {
            c.close();
        }

        onRegistersLoaded(list);
    }



    /**
     * Columns left null fall back to the current time in toContentValues; the long row id is cast
     * to int, and -1 is returned on failure.
     */
    public int saveNewRegister(CallFile item) {
        ContentValues cv = toContentValues(item, true);
        return (int)database.getDatabase().insert(tableName, null, cv);
    }



    /**
     * Positions follow the INSERT column list: RegisterId, RegTime, ModiTime, ServerTime, CallId.
     * ModiTime always gets the current time, whatever the item holds.
     */
    public void bindInsertArgs(SQLiteStatement stmt, CallFile source) {
        stmt.bindLong(1, source.fileId);
        stmt.bindString(2, formatDate(source.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(3, formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(4, formatDate(source.deletedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(5, source.callId);
    }



    /**
     * Positions follow the UPDATE text, so CallId is bound last for the WHERE clause.
     */
    public void bindUpdateArgs(SQLiteStatement stmt, CallFile source) {
        stmt.bindLong(1, source.fileId);
        stmt.bindString(2, formatDate(source.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(3, formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(4, formatDate(source.deletedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(5, source.callId);
    }



    public ContentValues toContentValues(CallFile source, boolean useNulls) {
        ContentValues cv = new ContentValues();

        // Columns listed in ignoredColumns are left out.
        if (ignoredColumns == null || !ignoredColumns.contains("RegisterId"))
            cv.put("RegisterId", source.fileId);

        // RegTime and ServerTime use the current time when the item's date is null, while ModiTime
        // always does.
        if (ignoredColumns == null || !ignoredColumns.contains("RegTime"))
            cv.put("RegTime", formatDate(source.createdDate != null ? source.createdDate :
                Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));

        if (ignoredColumns == null || !ignoredColumns.contains("ModiTime"))
            cv.put("ModiTime", formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));


        if (ignoredColumns == null || !ignoredColumns.contains("ServerTime"))
            cv.put("ServerTime", formatDate(source.deletedDate != null ? source.deletedDate :
                Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));


        if (ignoredColumns == null || !ignoredColumns.contains("CallId"))
            cv.put("CallId", source.callId);


        return cv;
    }



    /**
     * A column that is missing from the cursor or holds NULL leaves that field at its default in
     * the new CallFile.
     */
    public CallFile readRow(Cursor c) {
        CallFile item = new CallFile();
        int idx = 0;

        idx = c.getColumnIndex("RegisterId");
        if (idx > -1 && !c.isNull(idx)) {
            item.fileId = c.getInt(idx);
        }

        idx = c.getColumnIndex("RegTime");
        if (idx > -1 && !c.isNull(idx)) {
            item.createdDate = parseDate(c.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
        }
        idx = c.getColumnIndex("ModiTime");
        if (idx > -1 && !c.isNull(idx)) {
            item.modifiedDate = parseDate(c.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
        }
        idx = c.getColumnIndex("ServerTime");
        if (idx > -1 && !c.isNull(idx)) {
            item.deletedDate = parseDate(c.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
        }
        idx = c.getColumnIndex("CallId");
        if (idx > -1 && !c.isNull(idx)) {
            item.callId = c.getInt(idx);
        }

        // Inactive items come back as null, and fillList skips them.
        return item.isActive() ? item : null;
    }
}
