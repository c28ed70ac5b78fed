/*
 * Stores and loads Trip records in one SQLite table. Inserts and updates run through statements
 * compiled on first use and kept for reuse, with their parameters filled by bindInsert and
 * bindUpdate. Reads build a SELECT from a Note filter and an order, then readRow turns each cursor
 * row into a Trip or null.
 */
package sk.alsato.tanzanit.event.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model.calendar.Note;
import sk.alsato.tanzanit.model.calendar.Trip;
import sk.alsato.tanzanit.model.calendar.TripList;

/**
 * Maps Trip to cal_Calendar. The pairs are DayStartHour–amount, DayCountHour–rate,
 * RegTime–startDate, ServerTime–endDate and CalendarId–id. ModiTime is written as the
 * current time and never read back.
 */
public class CalendarDao extends TableDao {
    /**
     * Passes null as the database, so one has to be set before insert or update call
     * database.getDatabase().
     */
    public CalendarDao() {
        this(null);
    }

    public CalendarDao(TanzanitDatabase database) {
        setDatabase(database);
        tableName = "cal_Calendar";
        defaultOrder = "a.rowId";
    }

    public void onLoaded(TripList data) {
    }

    public long insert(Trip data) {
        long rc = 0;

        // The statement is compiled once and cached in insertStatement; later calls only rebind
        // its six parameters.
        if (insertStatement == null) {
            String sql = "INSERT INTO " + tableName
                    + " (DayStartHour,DayCountHour,RegTime,ModiTime,ServerTime,CalendarId) "
                    + "VALUES (?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sql);
        }

        // Clearing first drops any values left from the previous call before the new Trip is
        // bound.
        insertStatement.clearBindings();
        bindInsert(insertStatement, data);
        // executeInsert returns the new row id, or -1 when the insert fails.
        rc = insertStatement.executeInsert();

        return rc;
    }

    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
        }
    }

    /**
     * Returns how many rows have a CalendarId equal to data.id.
     */
    public int update(Trip data) {
        int count = 0;
        if (updateStatement == null) {
            String sql = "UPDATE " + tableName
                    + " SET DayStartHour=?,DayCountHour=?,RegTime=?,ModiTime=?,ServerTime=? WHERE CalendarId=?";
            updateStatement = database.getDatabase().compileStatement(sql);
        }

        updateStatement.clearBindings();
        bindUpdate(updateStatement, data);

        count = updateStatement.executeUpdateDelete();
        return count;
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
        }
    }

    /**
     * Only a positive type adds a condition. For example, type 7 gives "a.CalendarId =
     * 7".
     */
    public String buildWhereClause(Note filter) {
        String sql = "";
        if (filter != null) {
            ArrayList<String> conditions = new ArrayList<>();

            if (filter.type > 0) {
                conditions.add(String.format("a.CalendarId = %d", filter.type));
            }
            // The conditions, possibly none, go to buildWhere with the filter; a null filter skips
            // this and yields an empty string, so query adds no WHERE.
            sql = buildWhere(filter, conditions);
        }
        return sql;
    }

    public TripList query(Note filter, String order) {
        TripList data = null;
        // A non-empty customSelect replaces the default SELECT a.* FROM cal_Calendar a; it must
        // still alias the table as a for the a.CalendarId condition to resolve.
        String select = (!TextUtil.isEmpty(customSelect)) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);
        String where = buildWhereClause(filter);
        // An empty or null order adds no ORDER BY; defaultOrder is not applied here.
        String orderBy = (TextUtil.isEmpty(order)) ? null : order;

        // For example, filter type 7 and order a.rowId give the select, then WHERE with
        // buildWhere's text for a.CalendarId = 7, then ORDER BY a.rowId.
        String sqlQuery = String.format("%s%s%s", select, (!TextUtil.isEmpty(where)) ? String.format(" WHERE %s", where) : "",
                (!TextUtil.isEmpty(orderBy)) ? String.format(" ORDER BY %s", orderBy) : "");
        data = new TripList();
        fillList(data, sqlQuery);
        return data;
    }

    public Trip queryFirst(Note filter) {
        Trip item = null;
        // Loads every match and keeps the first; with no ORDER BY the database picks the row
        // order, and no rows gives null.
        TripList data = query(filter, null);
        if (data.size() > 0) {
            item = data.get(0);
        }
        return item;
    }

    public void fillList(TripList data, String sql) {
        Cursor cursor = rawQuery(sql);
        try {
            // getCount guards an empty result, and moveToFirst positions the cursor for the
            // do-while, which reads each row once.
            if ((cursor.getCount() > 0) && cursor.moveToFirst()) {
                do {
                    data.add(readRow(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            // The cursor is closed even when readRow throws; onLoaded runs only after a load that
            // completes.
            cursor.close();
        }
        onLoaded(data);
    }

    public void bindInsert(SQLiteStatement stmt, Trip data) {
        // Positions follow the insert column list; position 4 takes the time of the call, so each
        // insert stamps ModiTime afresh.
        stmt.bindDouble(1, data.amount);
        stmt.bindDouble(2, data.rate);
        stmt.bindString(3, TextUtil.formatDate(data.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(4, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(5, TextUtil.formatDate(data.endDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(6, data.id);
    }

    /**
     * Position 6 fills WHERE CalendarId=?, so id selects the row rather than being
     * changed.
     */
    public void bindUpdate(SQLiteStatement stmt, Trip data) {
        stmt.bindDouble(1, data.amount);
        stmt.bindDouble(2, data.rate);
        stmt.bindString(3, TextUtil.formatDate(data.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is restamped with the current time on every update as well.
        stmt.bindString(4, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(5, TextUtil.formatDate(data.endDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(6, data.id);
    }

    public Trip readRow(Cursor c) {
        Trip data = new Trip();
        // Columns are found by name, so a column missing from a custom select, or holding SQL
        // NULL, leaves the Trip field at its default.
        int columnIndex = c.getColumnIndex("DayStartHour");
        if (columnIndex > -1 && !c.isNull(columnIndex)) {
            data.amount = c.getDouble(columnIndex);
        }
        columnIndex = c.getColumnIndex("DayCountHour");
        if (columnIndex > -1 && !c.isNull(columnIndex)) {
            data.rate = c.getDouble(columnIndex);
        }
        columnIndex = c.getColumnIndex("RegTime");
        if (columnIndex > -1 && !c.isNull(columnIndex)) {
            data.startDate = TextUtil.parseDate(c.getString(columnIndex), "yyyy-MM-dd'T'HH:mm:ss");
        }
        columnIndex = c.getColumnIndex("ModiTime");
        if (columnIndex > -1 && !c.isNull(columnIndex)) {
            // the modification time is parsed but not kept
            TextUtil.parseDate(c.getString(columnIndex), "yyyy-MM-dd'T'HH:mm:ss");
        }
        columnIndex = c.getColumnIndex("ServerTime");
        if (columnIndex > -1 && !c.isNull(columnIndex)) {
            data.endDate = TextUtil.parseDate(c.getString(columnIndex), "yyyy-MM-dd'T'HH:mm:ss");
        }
        columnIndex = c.getColumnIndex("CalendarId");
        if (columnIndex > -1 && !c.isNull(columnIndex)) {
            data.id = c.getInt(columnIndex);
        }

        // a row that fails validation yields null
        if (!data.isValid()) {
            data = null;
        }

        return data;
    }

}
