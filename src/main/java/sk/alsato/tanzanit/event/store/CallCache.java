/*
 * Stores and loads call records in the cal_EventCall table, each tying a CallId to an EventId with
 * registration, modification and server timestamps. Writes go either through statements compiled
 * once and kept for reuse (insertCall, updateCall) or through ContentValues (insertValues), and
 * every write formats dates with the same pattern that readCall parses. Reads build a SELECT from
 * an optional customSelect, a WHERE from the Milestone criteria and an optional ORDER BY. fillList
 * then maps each cursor row to an Occurrence and hands the finished list to the onCallsLoaded
 * hook. unlinkEvents reaches into the event table to detach an event from a call.
 */
package sk.alsato.tanzanit.event.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.model.calendar.Milestone;
import sk.alsato.tanzanit.model.calendar.EventFilter;

public class CallCache extends sk.alsato.tanzanit.base.TableDao {
    public CallCache() {
        this(null);
    }

    public CallCache(sk.alsato.tanzanit.TanzanitDatabase database) {
        super.setDatabase(database);
        tableName = "cal_EventCall";
        defaultOrder = "a.rowId";
    }

    /**
     * Empty hook that fillList calls with the finished list after the cursor is closed; a subclass
     * can override it to react to each load, empty ones included.
     */
    public void onCallsLoaded(sk.alsato.tanzanit.model.calendar.EventList calls) {
    }

    public long insertCall(sk.alsato.tanzanit.model.calendar.Occurrence value) {
        // The statement is compiled on first use and kept, so later calls only rebind;
        // clearBindings drops the previous values before bindInsert fills all five placeholders.
        // executeInsert returns the new row id, or -1 when the insert fails.
        if (insertStatement == null) {
            String sql = "INSERT INTO " + tableName + " (CallId,RegTime,ModiTime,ServerTime,EventId) VALUES (?,?,?,?,?)";
            insertStatement = database.getSqliteDatabase().compileStatement(sql);
        }
        insertStatement.clearBindings();
        bindInsert(insertStatement, value);
        return insertStatement.executeInsert();
    }

    public void closeInsert() {
        if (insertStatement != null)
            insertStatement.close();
    }

    /**
     * Rows are matched by EventId, so every row for that event gets the new CallId and times.
     * EventId is the fifth placeholder because it sits in the WHERE after the four SET columns.
     * Returns the number of rows changed, 0 when none has that EventId.
     */
    public int updateCall(sk.alsato.tanzanit.model.calendar.Occurrence value) {
        if (updateStatement == null) {
            String sql = "UPDATE " + tableName + " SET CallId=?,RegTime=?,ModiTime=?,ServerTime=? WHERE EventId=?";
            updateStatement = database.getSqliteDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        bindUpdate(updateStatement, value);
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdate() {
        if (updateStatement != null)
            updateStatement.close();
    }

    /**
     * A zero id means no filter on it: callId 5 with eventId 0 gives the single term "a.CallId =
     * 5". The base buildWhere turns the terms into the clause; null criteria gives "", which
     * queryCalls treats as no WHERE.
     */
    public String buildWhere(Milestone criteria) {
        if (criteria != null) {
            ArrayList<String> terms = new ArrayList<String>();
            if (criteria.callId != 0)
                terms.add(String.format("a.CallId = %d", criteria.callId));
            if (criteria.eventId != 0)
                terms.add(String.format("a.EventId = %d", criteria.eventId));
            return buildWhere(criteria, terms);
        } else
            return "";
    }

    public void deleteByEventId(int eventId) {
        database.execute(String.format("DELETE FROM %s WHERE EventId = ?", tableName), new String[]{String.valueOf(eventId)});
    }

    public void deleteByCallId(int callId) {
        database.execute(String.format("DELETE FROM %s WHERE CallId = ?", tableName), new String[]{String.valueOf(callId)});
    }

    /**
     * Finds the event linked to this call through a subquery on this table. It sets that event's
     * stateUser to 1, drops its call slot and passes it to update. Nothing happens when no
     * linked event exists.
     */
    public void unlinkEvents(int callId) {
        //unassign calls from this event
        EventDao ed = new EventDao(database);
        ed.rowCount = 1;
        EventFilter etq = new EventFilter();
        etq.select = String.format("SELECT a.* FROM %s a", "cal_Event");
        etq.subtitle = String.format("a.EventId IN (SELECT EventId FROM %s WHERE CallId = %s)", tableName, callId);
        // If several events reference this callId, only the one findFirst returns is changed, and
        // the rows of this table stay in place.
        sk.alsato.tanzanit.model.calendar.CalendarEvent event = ed.findFirst(etq);
        if (event != null) {
            event.stateUser = 1;
            event.slot = null;
            event.update(database);
        }
    }

    public sk.alsato.tanzanit.model.calendar.EventList queryCalls(sk.alsato.tanzanit.model.calendar.Milestone criteria, String order) {
        String sel = !TextUtil.isEmpty(customSelect) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);
        String where = buildWhere(criteria);
        // Example: eventId 7 and order "a.CallId" give "SELECT a.* FROM cal_EventCall a WHERE "
        // plus the built clause plus " ORDER BY a.CallId". An empty where or an empty or null
        // order drops its part.
        String s = String.format("%s%s%s", sel,
                !TextUtil.isEmpty(where) ? String.format(" WHERE %s", where) : "",
                !TextUtil.isEmpty(order = TextUtil.isEmpty(order) ? null : order) ? String.format(" ORDER BY %s", order) : "");
        sk.alsato.tanzanit.model.calendar.EventList list = new sk.alsato.tanzanit.model.calendar.EventList();
        fillList(list, s);
        return list;
    }

    /**
     * An eventId of 0 adds no EventId term, so the lookup is then no longer limited to one event.
     */
    public sk.alsato.tanzanit.model.calendar.Occurrence getByEventId(int eventId) {
        sk.alsato.tanzanit.model.calendar.Milestone criteria = new sk.alsato.tanzanit.model.calendar.Milestone();
        criteria.eventId = eventId;
        return findFirst(criteria);
    }

    public sk.alsato.tanzanit.model.calendar.Occurrence findFirst(sk.alsato.tanzanit.model.calendar.Milestone criteria) {
        // Reads every matching row and keeps the first; with no ORDER BY, which row comes first is
        // up to SQLite.
        sk.alsato.tanzanit.model.calendar.EventList calls = queryCalls(criteria, null);
        return calls.size() > 0 ? calls.get(0) : null;
    }

    public void fillList(sk.alsato.tanzanit.model.calendar.EventList list, String sql) {
        Cursor c = rawQuery(sql);
        // The getCount check skips an empty result. finally closes the cursor even if readCall
        // throws, so onCallsLoaded runs only after a full pass.
        try {
            if (c.getCount() > 0 && c.moveToFirst()) {
                do {
                    sk.alsato.tanzanit.model.calendar.Occurrence e = readCall(c);
                    list.add(e);
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }
        onCallsLoaded(list);
    }

    /**
     * Unlike insertCall, this path honours ignoredColumns and puts the current time in place of a
     * null RegTime or ServerTime. The row id from insert, -1 on error, is narrowed to int.
     */
    public int insertValues(sk.alsato.tanzanit.model.calendar.Occurrence call) {
        ContentValues cv = toValues(call, true);
        return (int) database.getSqliteDatabase().insert(tableName, null, cv);
    }

    /**
     * Positions follow the INSERT column list. ModiTime is always the current time; regTime and
     * serverTime go to formatDate as they are, with no current-time substitute as in toValues.
     */
    public void bindInsert(SQLiteStatement s, sk.alsato.tanzanit.model.calendar.Occurrence call) {
        s.bindLong(1, call.callId);
        s.bindString(2, TextUtil.formatDate(call.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        s.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        s.bindString(4, TextUtil.formatDate(call.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        s.bindLong(5, call.eventId);
    }

    /**
     * Binds exactly as bindInsert does, which fits the UPDATE because its SET columns come first
     * and EventId fifth.
     */
    public void bindUpdate(SQLiteStatement s, sk.alsato.tanzanit.model.calendar.Occurrence call) {
        s.bindLong(1, call.callId);
        s.bindString(2, TextUtil.formatDate(call.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        s.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        s.bindString(4, TextUtil.formatDate(call.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        s.bindLong(5, call.eventId);
    }

    public ContentValues toValues(sk.alsato.tanzanit.model.calendar.Occurrence value, boolean newRecord) {
        ContentValues values = new ContentValues();
        // Each column is written unless ignoredColumns names it; a null ignoredColumns writes all
        // five.
        if (ignoredColumns == null || !ignoredColumns.contains("CallId"))
            values.put("CallId", value.callId);
        if (ignoredColumns == null || !ignoredColumns.contains("RegTime"))
            values.put("RegTime", TextUtil.formatDate(value.regTime == null ? Calendar.getInstance().getTime() : value.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (ignoredColumns == null || !ignoredColumns.contains("ModiTime"))
            values.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (ignoredColumns == null || !ignoredColumns.contains("ServerTime"))
            values.put("ServerTime", TextUtil.formatDate(value.serverTime == null ? Calendar.getInstance().getTime() : value.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (ignoredColumns == null || !ignoredColumns.contains("EventId"))
            values.put("EventId", value.eventId);
        return values;
    }

    public sk.alsato.tanzanit.model.calendar.Occurrence readCall(Cursor c) {
        sk.alsato.tanzanit.model.calendar.Occurrence call = new sk.alsato.tanzanit.model.calendar.Occurrence();
        // A column missing from the projection (index -1) or holding NULL leaves the field at its
        // default, so a customSelect with fewer columns still maps. A row whose Occurrence fails
        // isValid yields null.
        int index = c.getColumnIndex("CallId");
        if (index > -1 && !c.isNull(index)) {
            call.callId = c.getInt(index);
        }
        index = c.getColumnIndex("RegTime");
        if (index > -1 && !c.isNull(index)) {
            call.regTime = TextUtil.parseDate(c.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        index = c.getColumnIndex("ModiTime");
        if (index > -1 && !c.isNull(index)) {
            call.modiTime = TextUtil.parseDate(c.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        index = c.getColumnIndex("ServerTime");
        if (index > -1 && !c.isNull(index)) {
            call.serverTime = TextUtil.parseDate(c.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        index = c.getColumnIndex("EventId");
        if (index > -1 && !c.isNull(index)) {
            call.eventId = c.getInt(index);
        }
        return call.isValid() ? call : null;
    }
}
