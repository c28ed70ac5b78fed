/*
 * Data access for the cal_Holiday table, storing EventTag objects whose fields stand for a
 * holiday's id, name and dates. insert and update each reuse one compiled statement, filled by
 * bindInsert or bindUpdate. These bind methods also derive two search columns: DateNUM from the
 * date, and NameASCII from the name passed through stripAccentsLower. query takes an Alarm as a
 * search filter, orders the rows by DateNUM and reads each one back with readHoliday.
 */
package sk.alsato.tanzanit.event.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model.calendar.Alarm;
import sk.alsato.tanzanit.model.calendar.EventTag;
import sk.alsato.tanzanit.model.calendar.EventTagList;

public class HolidayStore extends TableDao {

    //region Constructor --------------------------------------------------------------------------
    public HolidayStore() {
        this(null);
    }

    /**
     * No customSelect is set, so queries read only this table's own columns.
     */
    public HolidayStore(TanzanitDatabase db) {
        super.setDatabase(db);
        tableName = "cal_Holiday";
        defaultOrder = "a.DateNUM";
    }

    public void onListLoaded(EventTagList list) {
    }
    //endregion


    //region Insert and update statement ----------------------------------------------------------
    public long insert(EventTag item) {
        // Compiled on first use and then reused. clearBindings drops the previous row's values
        // before the next row is bound.
        if (insertStatement == null) {
            String sql = "INSERT INTO " + tableName + " (Name,Date,RegTime,ModiTime,ServerTime,DateNUM,NameASCII,HolidayId) VALUES (?,?,?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        insertStatement.clearBindings();
        bindInsert(insertStatement, item);
        return insertStatement.executeInsert();
    }

    /**
     * Also resets the field, so a later insert compiles a fresh statement.
     */
    public void closeInsertStatement() {
        if (insertStatement != null) insertStatement.close();
        insertStatement = null;
    }

    public int update(EventTag item) {
        if (updateStatement == null) {
            // HolidayId is bound last because it is the WHERE key. The return value is the count
            // of changed rows.
            String sql = "UPDATE " + tableName + " SET Name=?,Date=?,RegTime=?,ModiTime=?,ServerTime=?,DateNUM=?,NameASCII=? WHERE HolidayId=?";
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
    public String buildWhere(Alarm filter) {
        String where = "";
        if (filter != null) {
            ArrayList<String> stx = new ArrayList<>();

            // The Alarm serves only as a search filter. message is matched against NameASCII,
            // alarmId against HolidayId and fireDate against DateNUM, and each field that is set
            // adds one condition.
            if (!TextUtil.isEmpty(filter.message)) {
                // The search text goes through the same stripAccentsLower call that builds
                // NameASCII in the bind methods, so both sides of the LIKE are in the same form.
                // Example: the quote in O'Neil is doubled before the text is placed between the %
                // signs.
                String ASCII = TextUtil.stripAccentsLower(filter.message);
                // Quotes are doubled so the text stays inside the SQL literal
                if (ASCII != null) ASCII = ASCII.replace("'", "''");
                stx.add(String.format("a.NameASCII LIKE '%%%s%%'", ASCII));
            }

            if (filter.alarmId > 0) {
                stx.add(String.format("a.HolidayId = %d", filter.alarmId));
            }
            if (filter.fireDate != null) {
                // Compares through the same toDateKey function that fills DateNUM.
                stx.add(String.format("a.DateNUM = %s", TextUtil.toDateKey(filter.fireDate)));
            }

            where = buildWhere(filter, stx);
        }

        return where;
    }

    public EventTagList query(Alarm filter) {
        return queryWithOrder(filter, defaultOrder);
    }

    public EventTagList queryWithOrder(Alarm filter, String order) {
        // With no customSelect the text starts with SELECT a.* FROM cal_Holiday a, and the default
        // order makes it end with ORDER BY a.DateNUM.
        String s = !TextUtil.isEmpty(customSelect) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);
        String w = buildWhere(filter);
        String o = TextUtil.isEmpty(order) ? null : order;

        String sql = String.format("%s%s%s",
                s,
                !TextUtil.isEmpty(w) ? String.format(" WHERE %s", w) : "",
                !TextUtil.isEmpty(o) ? String.format(" ORDER BY %s", o) : "");

        EventTagList list = new EventTagList();
        fillFromQuery(list, sql);
        return list;
    }

    public void fillFromQuery(EventTagList list, String sql) {
        Cursor c = rawQuery(sql);
        try {
            // Each readHoliday result is added as it is, including null for rows it rejects.
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {
                    do {
                        list.add(readHoliday(c));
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
    public void bindInsert(SQLiteStatement stmt, EventTag item) {
        String format = "yyyy-MM-dd'T'HH:mm:ss";
        // Date is stored as a plain day and the timestamps with a time of day. readHoliday parses
        // each column with the matching pattern.
        String format1 = "yyyy-MM-dd";

        // Name
        if (TextUtil.isEmpty(item.name)) {
            // An empty name binds NULL both here and in NameASCII.
            stmt.bindNull(1);
        } else {
            String value = item.name;
            stmt.bindString(1, value);
        }

        // Date
        {
            String value = TextUtil.formatDate(item.createdDate, format1, "");
            stmt.bindString(2, value);
        }

        // RegTime
        {
            String value = TextUtil.formatDate(item.modifiedDate, format, "");
            stmt.bindString(3, value);
        }

        // ModiTime
        {
            // ModiTime records the time of writing rather than a value from the item.
            Date date = Calendar.getInstance().getTime();
            String value = TextUtil.formatDate(date, format, "");
            stmt.bindString(4, value);
        }

        // ServerTime
        {
            String value = TextUtil.formatDate(item.deletedDate, format, "");
            stmt.bindString(5, value);
        }

        // DateNUM
        stmt.bindLong(6, TextUtil.toDateKey(item.createdDate));

        // NameASCII
        if (TextUtil.isEmpty(item.name)) {
            stmt.bindNull(7);
        } else {
            String ASCII = TextUtil.stripAccentsLower(item.name);
            stmt.bindString(7, ASCII);
        }

        // HolidayId
        stmt.bindLong(8, item.tagId);
    }

    /**
     * Binds the same eight slots, in the same order, as bindInsert. They fit the UPDATE text:
     * seven SET columns first, then HolidayId for the WHERE clause.
     */
    public void bindUpdate(SQLiteStatement stmt, EventTag item) {
        String format = "yyyy-MM-dd'T'HH:mm:ss";
        String format1 = "yyyy-MM-dd";

        // Name
        if (TextUtil.isEmpty(item.name)) stmt.bindNull(1);
        else stmt.bindString(1, item.name);

        // Date
        {
            String value = TextUtil.formatDate(item.createdDate, format1, "");
            stmt.bindString(2, value);
        }

        // RegTime
        {
            String value = TextUtil.formatDate(item.modifiedDate, format, "");
            stmt.bindString(3, value);
        }

        // ModiTime
        {
            Date date = Calendar.getInstance().getTime();
            String value = TextUtil.formatDate(date, format, "");
            stmt.bindString(4, value);
        }

        // ServerTime
        {
            String value = TextUtil.formatDate(item.deletedDate, format, "");
            stmt.bindString(5, value);
        }

        // DateNUM
        stmt.bindLong(6, TextUtil.toDateKey(item.createdDate));

        // NameASCII
        if (TextUtil.isEmpty(item.name)) {
            stmt.bindNull(7);
        } else {
            String ASCII = TextUtil.stripAccentsLower(item.name);
            stmt.bindString(7, ASCII);
        }

        // HolidayId
        stmt.bindLong(8, item.tagId);
    }

    /**
     * Reads columns by name and skips those that are missing or NULL. DateNUM and NameASCII are
     * not read back, because the fields they are derived from are read.
     */
    public EventTag readHoliday(Cursor c) {
        EventTag holiday = new EventTag();

        int pix = 0;

        // Name
        pix = c.getColumnIndex("Name");
        if (pix > -1 && !c.isNull(pix))
            holiday.name = c.getString(pix);

        // Date
        pix = c.getColumnIndex("Date");
        if (pix > -1 && !c.isNull(pix))
            holiday.createdDate = TextUtil.parseDate(c.getString(pix), "yyyy-MM-dd");

        // RegTime
        pix = c.getColumnIndex("RegTime");
        if (pix > -1 && !c.isNull(pix))
            holiday.modifiedDate = TextUtil.parseDate(c.getString(pix), "yyyy-MM-dd'T'HH:mm:ss");

        // ModiTime
        pix = c.getColumnIndex("ModiTime");
        if (pix > -1 && !c.isNull(pix))
            TextUtil.parseDate(c.getString(pix), "yyyy-MM-dd'T'HH:mm:ss");

        // ServerTime
        pix = c.getColumnIndex("ServerTime");
        if (pix > -1 && !c.isNull(pix))
            holiday.deletedDate = TextUtil.parseDate(c.getString(pix), "yyyy-MM-dd'T'HH:mm:ss");

        // HolidayId
        pix = c.getColumnIndex("HolidayId");
        if (pix > -1 && !c.isNull(pix))
            holiday.tagId = c.getInt(pix);

        // Returns null for rows that isActive() rejects.
        boolean is = holiday.isActive();
        return is ? holiday : null;
    }
    //endregion
}
