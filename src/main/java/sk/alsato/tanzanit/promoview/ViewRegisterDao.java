/*
 * Maps SlotHistoryRecord to prm_ViewRegister rows. status is stored as RegisterId, startDate as
 * RegTime, validUntil as ServerTime and serverId as ViewId. ModiTime is written as the current
 * time and read back into endDate. Writes go through cached compiled statements (insert, update)
 * or ContentValues (insertRow). Reads go select, then fill, then fromCursor, filtered by a
 * SummaryRecord whose changed and total fields stand for RegisterId and ViewId. All dates are
 * stored as text in the pattern yyyy-MM-dd'T'HH:mm:ss.
 */
package sk.alsato.tanzanit.promoview;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model5.SlotHistoryRecord;
import sk.alsato.tanzanit.model5.SummaryRecord;
import sk.alsato.tanzanit.model5.TaggedRecordList;
import d.a.a.util.TextUtil;

public class ViewRegisterDao extends TableDao {

    public ViewRegisterDao() {
        // Passing null keeps the shared default database.
        this (null);
    }

    public ViewRegisterDao(TanzanitDatabase tanzanitDatabase) {
        super.setDatabase(tanzanitDatabase);
        tableName = "prm_ViewRegister";
        // Uses alias a, as select does. select does not apply it; ordering comes only from its
        // orderBy argument.
        defaultOrder = "a.rowId";
    }

    /**
     * Hook that fill calls after the cursor is closed. Empty here.
     */
    public void onLoaded(TaggedRecordList items) {
    }

    /**
     * The statement is compiled once and reused. Bindings are cleared before rebinding. It returns
     * the new row id from executeInsert. This path ignores ignoredColumns.
     */
    public long insert(SlotHistoryRecord row) {
        if (insertStatement == null) {
            String sql = "INSERT INTO " + tableName + " (RegisterId,RegTime,ModiTime,ServerTime,ViewId) VALUES (?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        insertStatement.clearBindings();
        bindInsert(insertStatement, row);
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement != null) insertStatement.close();
    }

    /**
     * Rows are matched by ViewId. The return value is the number of rows changed, 0 when no row
     * has that ViewId.
     */
    public int update(SlotHistoryRecord row) {
        if (updateStatement == null) {
            String sql = "UPDATE " + tableName + " SET RegisterId=?,RegTime=?,ModiTime=?,ServerTime=? WHERE ViewId=?";
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        bindUpdate(updateStatement, row);
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) updateStatement.close();
    }

    /**
     * A zero in changed or total means no condition on that column. Example: changed = 3, total =
     * 0 gives "a.RegisterId = 3", plus any subtitle or values added by buildWhere. A null item
     * gives "", which selects every row.
     */
    public String buildFilter(SummaryRecord item) {
        String where = "";
        if (item != null) {
            ArrayList<String> and = new ArrayList<>();
            if (item.changed != 0) and.add(String.format("a.RegisterId = %d", item.changed));
            if (item.total != 0) and.add(String.format("a.ViewId = %d", item.total));
            where = buildWhere(item, and);
        }
        return where;
    }

    public void deleteByViewId(int viewId) {
        // The id is bound as a string parameter rather than formatted into the SQL.
        database.execute(String.format("DELETE FROM %s WHERE ViewId = ?", tableName), new String[] { String.valueOf(viewId)});
    }

    public void deleteByCallId(int callId) {
        // Deletes the registers of every view whose call_PromoView row has the given CallId.
        database.execute(String.format("DELETE FROM %s WHERE ViewId IN (SELECT ViewId FROM call_PromoView WHERE CallId = ?)", tableName), new String[] { String.valueOf(callId)});
    }

    public TaggedRecordList select(SummaryRecord item, String orderBy) {
        // A customSelect replaces the base query and must expose alias a, because the filter uses
        // a-prefixed columns. Example: total = 7, no orderBy gives "SELECT a.* FROM
        // prm_ViewRegister a WHERE a.ViewId = 7".
        String sql = !TextUtil.isEmpty(customSelect) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);
        String filter = buildFilter(item);
        sql += String.format("%s%s", !TextUtil.isEmpty(filter) ? String.format(" WHERE %s", filter) : "", !TextUtil.isEmpty(orderBy) ? String.format(" ORDER BY %s", orderBy) : "");
        TaggedRecordList result = new TaggedRecordList();
        fill(result, sql);
        return result;
    }

    public SlotHistoryRecord findByViewId(int viewId) {
        SummaryRecord item = new SummaryRecord();
        // total is the field buildFilter turns into the ViewId condition.
        item.total = viewId;
        return findFirst(item);
    }

    public SlotHistoryRecord findFirst(SummaryRecord item) {
        // fill adds whatever fromCursor returns, including null for rejected rows, so this can
        // return null even when a row matched.
        ArrayList items = select(item, null);
        return items.size() > 0 ? (SlotHistoryRecord) items.get(0) : null;
    }

    public void fill(TaggedRecordList items, String sql) {
        Cursor cursor = rawQuery(sql);
        try {
            // The getCount check skips moveToFirst on an empty result. The list then stays empty,
            // but onLoaded still runs.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    SlotHistoryRecord item = fromCursor(cursor);
                    items.add(item);
                } while (cursor.moveToNext());
            }
        } finally {
            // this gets called even if there is an exception somewhere above
            cursor.close();
        }
        onLoaded(items);
    }

    public int insertRow(SlotHistoryRecord row) {
        // Unlike insert, this path honours ignoredColumns. SQLiteDatabase.insert returns -1 on
        // failure, and the result is narrowed to int.
        ContentValues cv = toContentValues(row, true);
        return (int) database.getDatabase().insert(tableName, null, cv);
    }

    /**
     * The bind positions must follow the column order in the insert SQL. ModiTime is always the
     * current time, whatever the row holds.
     */
    public void bindInsert(SQLiteStatement stmt, SlotHistoryRecord row) {
        // Positions 1 to 5 are RegisterId, RegTime, ModiTime, ServerTime and ViewId.
        stmt.bindLong(1, row.status);
        stmt.bindString(2, TextUtil.formatDate(row.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(4, TextUtil.formatDate(row.validUntil, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(5, row.serverId);
    }

    public void bindUpdate(SQLiteStatement stmt, SlotHistoryRecord row) {
        // Uses the same positions as bindInsert. Position 5 fills the WHERE ViewId = ? parameter,
        // so update never changes ViewId itself.
        stmt.bindLong(1, row.status);
        stmt.bindString(2, TextUtil.formatDate(row.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(4, TextUtil.formatDate(row.validUntil, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(5, row.serverId);
    }

    public ContentValues toContentValues(SlotHistoryRecord row, boolean forInsert) {
        ContentValues cv = new ContentValues();
        // Any column named in ignoredColumns is left out. Unlike bindInsert, a null startDate or
        // validUntil falls back to the current time.
        if (ignoredColumns == null || !ignoredColumns.contains("RegisterId")) cv.put("RegisterId", row.status);
        if (ignoredColumns == null || !ignoredColumns.contains("RegTime")) cv.put("RegTime", row.startDate != null ? TextUtil.formatDate(row.startDate, "yyyy-MM-dd'T'HH:mm:ss", "") : TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (ignoredColumns == null || !ignoredColumns.contains("ModiTime")) cv.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (ignoredColumns == null || !ignoredColumns.contains("ServerTime")) cv.put("ServerTime", row.validUntil != null ? TextUtil.formatDate(row.validUntil, "yyyy-MM-dd'T'HH:mm:ss", "") : TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (ignoredColumns == null || !ignoredColumns.contains("ViewId")) cv.put("ViewId", row.serverId);
        return cv;
    }

    /**
     * Columns are looked up by name, so a customSelect that omits some still works. A missing or
     * NULL column leaves the field at its default. The row is returned only when isEnabled()
     * accepts it; otherwise the result is null.
     */
    public SlotHistoryRecord fromCursor(Cursor cursor) {
        SlotHistoryRecord row = new SlotHistoryRecord();

        int idx = cursor.getColumnIndex("RegisterId");
        if (idx > -1 && !cursor.isNull(idx)) row.status = cursor.getInt(idx);

        idx = cursor.getColumnIndex("RegTime");
        if (idx > -1 && !cursor.isNull(idx)) row.startDate = TextUtil.parseDate(cursor.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");

        idx = cursor.getColumnIndex("ModiTime");
        if (idx > -1 && !cursor.isNull(idx)) row.endDate = TextUtil.parseDate(cursor.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");

        idx = cursor.getColumnIndex("ServerTime");
        if (idx > -1 && !cursor.isNull(idx)) row.validUntil = TextUtil.parseDate(cursor.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");

        idx = cursor.getColumnIndex("ViewId");
        if (idx > -1 && !cursor.isNull(idx)) row.serverId = cursor.getInt(idx);

        return row.isEnabled() ? row : null;
    }
}
