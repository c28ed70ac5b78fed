/*
 * Data access for the cal_EventUser table, which pairs an EventId with a UserId plus three
 * timestamps. Writes go either through one cached SQLiteStatement for insert and one for update,
 * each compiled on first use and rebound for every row, or through ContentValues via insertValues.
 * Reads assemble SELECT, WHERE and ORDER BY text, run it through rawQuery and turn each row into
 * an EventDetail with readEventUser. The default select joins usr_User, so rows also carry the
 * user's names.
 */
package sk.alsato.tanzanit.event.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model.calendar.EventDetail;
import sk.alsato.tanzanit.model.calendar.EventDetailList;
import sk.alsato.tanzanit.model.calendar.ItemTypeH;

public class EventUserStore extends TableDao {

    //region Constructor --------------------------------------------------------------------------
    public EventUserStore() {
        // Passes null to setDatabase, so a database must be supplied before insert, update or any
        // query, because they all go through it.
        this(null);
    }

    /**
     * Because of the INNER JOIN, query returns no row whose UserId has no matching usr_User row.
     * defaultOrder refers to the u alias, so it only works together with this customSelect.
     */
    public EventUserStore(TanzanitDatabase db) {
        super.setDatabase(db);
        tableName = "cal_EventUser";
        customSelect = String.format("" +
                "  SELECT a.*, " +
                "      u.FirstName AS UserFirstName, u.LastName AS UserLastName " +
                " FROM %s a " +
                " INNER JOIN usr_User u ON u.UserId = a.UserId", tableName);
        defaultOrder = "u.LastName, u.FirstName";
    }

    /**
     * Empty hook that fillFromQuery calls after every load, including empty ones. A subclass can
     * override it to post-process the list.
     */
    public void onListLoaded(EventDetailList list) {
    }
    //endregion


    //region Insert and update statement ----------------------------------------------------------
    public long insert(EventDetail item) {
        // The statement is compiled once and reused. Bindings are cleared before each row, so no
        // value from the previous call is carried over.
        if (insertStatement == null) {
            String sql = "INSERT INTO " + tableName + " (RegTime,ModiTime,ServerTime,EventId,UserId) VALUES (?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        insertStatement.clearBindings();
        bindInsert(insertStatement, item);
        // Returns the row id that SQLite assigned to the new row.
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
            insertStatement = null;
        }
    }

    public int update(EventDetail item) {
        if (updateStatement == null) {
            // Rows are matched on the pair EventId and UserId. The return value is the number of
            // rows changed, which is 0 when the pair is absent.
            String sql = "UPDATE " + tableName + " SET RegTime=?,ModiTime=?,ServerTime=? WHERE EventId=? AND UserId=?";
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        bindUpdate(updateStatement, item);
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) updateStatement.close();
    }
    //endregion


    //region Select statements --------------------------------------------------------------------
    public String buildWhere(ItemTypeH filter) {
        String where = "";
        if (filter != null) {
            ArrayList<String> stx = new ArrayList<>();

            // filter.typeId selects the event and filter.sortOrder selects the user. A typeId of
            // 0, or a sortOrder of 0 or less, adds no condition. Example: typeId 7 and sortOrder 3
            // give a.EventId = 7 and a.UserId = 3, which are handed together with the filter to
            // the inherited buildWhere.
            if (filter.typeId != 0) {
                stx.add(String.format("a.EventId = %d", filter.typeId));
            }
            if (filter.sortOrder > 0) {
                stx.add(String.format("a.UserId = %d", filter.sortOrder));
            }

            where = buildWhere(filter, stx);
        }

        // Stays the empty string when filter is null, and queryWithOrder then adds no WHERE
        // clause.
        return where;
    }

    public void deleteByEventId(int eventId) {
        // The id is passed as a bound argument rather than formatted into the SQL.
        String sql = String.format("DELETE FROM %s WHERE EventId = ?", tableName);
        database.execute(sql, new String[] {String.valueOf(eventId)});
    }

    public EventDetailList query(ItemTypeH filter) {
        return queryWithOrder(filter, defaultOrder);
    }

    public EventDetailList queryWithOrder(ItemTypeH filter, String order) {
        // Falls back to selecting only the table's own columns when customSelect is empty. In that
        // case the user name columns are absent and readEventUser leaves the name fields unset.
        String s = !TextUtil.isEmpty(customSelect) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);
        String w = buildWhere(filter);
        String o = TextUtil.isEmpty(order) ? null : order;

        // Example: with a null filter and the default order, the text is the join select followed
        // by ORDER BY u.LastName, u.FirstName.
        String sql = String.format("%s%s%s",
                s,
                !TextUtil.isEmpty(w) ? String.format(" WHERE %s", w) : "",
                !TextUtil.isEmpty(o) ? String.format(" ORDER BY %s", o) : "");

        EventDetailList list = new EventDetailList();
        fillFromQuery(list, sql);
        return list;
    }

    public void fillFromQuery(EventDetailList list, String sql) {
        Cursor c = rawQuery(sql);
        try {
            // Each readEventUser result is added as it is, including null for rows it rejects.
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {
                    do {
                        list.add(readEventUser(c));
                    } while (c.moveToNext());
                }
            }
        } finally {
            // Runs even when reading a row throws, so the cursor is always closed.
            c.close();
        }
        onListLoaded(list);
    }
    //endregion


    //region System values, binds and read data from db -------------------------------------------
    public int insertValues(EventDetail item) {
        // Unlike insert, this path fills RegTime and ServerTime with the current time when the
        // item's dates are null, and it leaves out any column listed in ignoredColumns. The
        // returned row id is narrowed to int.
        ContentValues values = toContentValues(item, true);
        long id = database.getDatabase().insert(tableName, null, values);
        return (int)id;
    }

    public void bindInsert(SQLiteStatement stmt, EventDetail item) {
        // Binds in the column order of the INSERT text: 1 RegTime, 2 ModiTime, 3 ServerTime, 4
        // EventId, 5 UserId. Reordering either the SQL or the binds means moving both.
        String format = "yyyy-MM-dd'T'HH:mm:ss";

        // RegTime
        {
            String value = TextUtil.formatDate(item.createdDate, format, "");
            stmt.bindString(1, value);
        }

        // ModiTime
        {
            // ModiTime is stamped with the device's current time rather than taken from the item.
            Date date = Calendar.getInstance().getTime();
            String value = TextUtil.formatDate(date, format, "");
            stmt.bindString(2, value);
        }

        // ServerTime
        {
            String value = TextUtil.formatDate(item.startDate, format, "");
            stmt.bindString(3, value);
        }

        // EventId
        stmt.bindLong(4, item.eventId);

        // UserId
        stmt.bindLong(5, item.userId);
    }

    /**
     * Uses the same slots as bindInsert, and they also fit the UPDATE text: the three SET columns
     * come first, then EventId and UserId for the WHERE clause.
     */
    public void bindUpdate(SQLiteStatement stmt, EventDetail item) {
        String format = "yyyy-MM-dd'T'HH:mm:ss";

        // RegTime
        {
            String value = TextUtil.formatDate(item.createdDate, format, "");
            stmt.bindString(1, value);
        }

        // ModiTime
        {
            Date date = Calendar.getInstance().getTime();
            String value = TextUtil.formatDate(date, format, "");
            stmt.bindString(2, value);
        }

        // ServerTime
        {
            String value = TextUtil.formatDate(item.startDate, format, "");
            stmt.bindString(3, value);
        }

        // EventId
        stmt.bindLong(4, item.eventId);

        // UserId
        stmt.bindLong(5, item.userId);
    }

    public ContentValues toContentValues(EventDetail item, boolean add) {
        ContentValues vals = new ContentValues();
        // Columns listed in ignoredColumns are left out
        ArrayList<String> ign = ignoredColumns;

        if (ign == null || !ign.contains("RegTime")) {
            // A null createdDate is replaced by the current time, so RegTime is written unless the
            // column is ignored.
            Date date = item.createdDate == null ? Calendar.getInstance().getTime() : item.createdDate;
            String s = TextUtil.formatDate(date, "yyyy-MM-dd'T'HH:mm:ss", "");
            vals.put("RegTime", s);
        }

        if (ign == null || !ign.contains("ModiTime")) {
            String s = TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", "");
            vals.put("ModiTime", s);
        }

        if (ign == null || !ign.contains("ServerTime")) {
            Date date = item.startDate == null ? Calendar.getInstance().getTime(): item.startDate;
            String s = TextUtil.formatDate(date, "yyyy-MM-dd'T'HH:mm:ss", "");
            vals.put("ServerTime", s);
        }

        if (ign == null || !ign.contains("EventId")) {
            vals.put("EventId", item.eventId);
        }

        if (ign == null || !ign.contains("UserId")) {
            vals.put("UserId", item.userId);
        }

        return vals;
    }

    public EventDetail readEventUser(Cursor c) {
        EventDetail eventUser = new EventDetail();

        // Looks up each column by name and skips any column that is missing from the select or
        // holds NULL. This lets the same reader work with or without the usr_User join.
        int pix = 0;

        // RegTime
        pix = c.getColumnIndex("RegTime");
        if (pix > -1 && !c.isNull(pix))
            eventUser.createdDate = TextUtil.parseDate(c.getString(pix), "yyyy-MM-dd'T'HH:mm:ss");

        // ModiTime
        pix = c.getColumnIndex("ModiTime");
        if (pix > -1 && !c.isNull(pix))
            eventUser.modifiedDate = TextUtil.parseDate(c.getString(pix), "yyyy-MM-dd'T'HH:mm:ss");

        // ServerTime
        pix = c.getColumnIndex("ServerTime");
        if (pix > -1 && !c.isNull(pix))
            eventUser.startDate = TextUtil.parseDate(c.getString(pix), "yyyy-MM-dd'T'HH:mm:ss");

        // EventId
        pix = c.getColumnIndex("EventId");
        if (pix > -1 && !c.isNull(pix))
            eventUser.eventId = c.getInt(pix);

        // UserId
        pix = c.getColumnIndex("UserId");
        if (pix > -1 && !c.isNull(pix))
            eventUser.userId = c.getInt(pix);

        //name
        pix = c.getColumnIndex("UserFirstName");
        // The user's first name goes into userFirstName and the last name into userLastName. Both
        // come only from the join in customSelect.
        if (pix > -1 && !c.isNull(pix))
            eventUser.userFirstName = c.getString(pix);

        //surname
        pix = c.getColumnIndex("UserLastName");
        if (pix > -1 && !c.isNull(pix))
            eventUser.userLastName = c.getString(pix);

        // Returns null for rows that isActive() rejects.
        boolean is = eventUser.isActive();
        return is ? eventUser : null;
    }
    //endregion
}
