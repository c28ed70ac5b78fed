/*
 * Stores name-day Reminder records in the cal_NameDay table. Inserts and updates go through two
 * compiled statements that are built on first use and reused until the matching close method is
 * called; their bind methods fill the same eight values in column order. Reads build SQL from a
 * Schedule filter, map each cursor row through readNameDay and then call onListLoaded on the
 * finished list. Each Reminder field maps to one column: text to Name, remindAt to Date and
 * DateNUM, createdDate to RegTime, dueDate to ServerTime and id to NameDayId.
 */
package sk.alsato.tanzanit.event.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model.calendar.Reminder;
import sk.alsato.tanzanit.model.calendar.OccurrenceList;
import sk.alsato.tanzanit.model.calendar.Schedule;

public class NameDayDao extends TableDao {

    public NameDayDao() {
        this(null);
    }

    public NameDayDao(TanzanitDatabase db) {
        super.setDatabase(db);
        tableName = "cal_NameDay";
        // DateNUM comes from TextUtil.toDateKey(remindAt), so the default order follows the
        // name-day date.
        defaultOrder = "a.DateNUM";
    }

    /**
     * Does nothing here; fillNameDays calls it after every completed read.
     */
    public void onListLoaded(OccurrenceList list) {
    }

    public long insertNameDay(Reminder item) {
        // The column order here fixes the bind indexes 1 to 8 that bindNameDayInsert uses.
        if (insertStatement == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ").append(tableName).append(" (");
            sb.append("Name").append(",");
            sb.append("Date").append(",");
            sb.append("RegTime").append(",");
            sb.append("ModiTime").append(",");
            sb.append("ServerTime").append(",");
            sb.append("DateNUM").append(",");
            sb.append("NameASCII").append(",");
            sb.append("NameDayId");
            sb.append(") VALUES (");
            sb.append("?").append(",");
            sb.append("?").append(",");
            sb.append("?").append(",");
            sb.append("?").append(",");
            sb.append("?").append(",");
            sb.append("?").append(",");
            sb.append("?").append(",");
            sb.append("?");
            sb.append(")");
            insertStatement = database.getDatabase().compileStatement(sb.toString());
        }
        // Clearing first keeps values from the previous Reminder from carrying over into this
        // insert.
        insertStatement.clearBindings();
        bindNameDayInsert(insertStatement, item);
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        // Resetting to null makes the next insert compile a new statement.
        if (insertStatement != null) {
            insertStatement.close();
            insertStatement = null;
        }
    }

    public int updateNameDay(Reminder item) {
        // The seven SET columns take indexes 1 to 7, and NameDayId in the WHERE clause takes index
        // 8.
        if (updateStatement == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE ").append(tableName);
            sb.append(" SET ");
            sb.append("Name").append("=?,");
            sb.append("Date").append("=?,");
            sb.append("RegTime").append("=?,");
            sb.append("ModiTime").append("=?,");
            sb.append("ServerTime").append("=?,");
            sb.append("DateNUM").append("=?,");
            sb.append("NameASCII").append("=?");
            sb.append(" WHERE ");
            sb.append("NameDayId").append("=?");
            updateStatement = database.getDatabase().compileStatement(sb.toString());
        }
        updateStatement.clearBindings();
        bindNameDayUpdate(updateStatement, item);

        // Returns the number of rows changed, which is 0 when no row has this NameDayId.
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
            updateStatement = null;
        }
    }

    public String buildWhereClause(Schedule filter) {
        String where = "";
        if (filter != null) {
            ArrayList<String> conditions = new ArrayList<>();
            // Compares against NameASCII in the same TextUtil.stripAccentsLower form that the bind
            // methods store. Single quotes are doubled to stay inside the SQL literal, and %% in
            // the format yields %, so the name matches as a substring.
            if (!TextUtil.isEmpty(filter.name))
                conditions.add(String.format("a.NameASCII LIKE '%%%s%%'",
                        TextUtil.stripAccentsLower(filter.name).replace("'", "''")));
            // Example: id 5 adds 'a.NameDayId = 5'; an id of 0 or less adds no condition.
            if (filter.id > 0)
                conditions.add(String.format("a.NameDayId = %d", filter.id));
            // startDate is turned into the same key that is written to DateNUM, so it selects one
            // exact day.
            if (filter.startDate != null)
                conditions.add(String.format("a.DateNUM = %s", TextUtil.toDateKey(filter.startDate)));
            where = buildWhere(filter, conditions);
        }
        return where;
    }


    public OccurrenceList findNameDays(Schedule filter) {
        return findNameDaysOrdered(filter, defaultOrder);
    }

    public OccurrenceList findNameDaysOrdered(Schedule filter, String sortOrder) {
        // A non-empty customSelect replaces the default 'SELECT a.* FROM cal_NameDay a', and the
        // WHERE and ORDER BY parts are appended to either one.
        String sql = !TextUtil.isEmpty(customSelect) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);
        String where = buildWhereClause(filter);
        // An empty sort string is treated as none, so no ORDER BY clause is added.
        if (TextUtil.isEmpty(sortOrder)) {
            sortOrder = null;
        }
        sql = String.format("%s%s%s", sql,
                TextUtil.isEmpty(where) ? "" : String.format(" WHERE %s", where),
                TextUtil.isEmpty(sortOrder) ? "" : String.format(" ORDER BY %s", sortOrder)
        );

        OccurrenceList result = new OccurrenceList();
        fillNameDays(result, sql);
        return result;
    }

    public void fillNameDays(OccurrenceList list, String sql) {
        Cursor c = rawQuery(sql);
        try {
            // The cursor is closed in finally even if a row fails to read, and onListLoaded runs
            // only after a complete read.
            if (c.getCount() > 0 && c.moveToFirst()) {
                do {
                    Reminder row = readNameDay(c);
                    list.add(row);
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }
        onListLoaded(list);
    }

    public void bindNameDayInsert(SQLiteStatement s, Reminder item) {
        if (TextUtil.isEmpty(item.text)) {
            s.bindNull(1);
        } else {
            s.bindString(1, item.text);
        }
        // Date holds only the day of remindAt, while RegTime and ServerTime keep the time as well.
        s.bindString(2, TextUtil.formatDate(item.remindAt, "yyyy-MM-dd", ""));
        s.bindString(3, TextUtil.formatDate(item.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is always the moment of binding, not a field of the Reminder.
        s.bindString(4, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        s.bindString(5, TextUtil.formatDate(item.dueDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // DateNUM repeats the Date value as a number, so the date filter and the default sort use
        // it.
        s.bindLong(6, TextUtil.toDateKey(item.remindAt));
        if (TextUtil.isEmpty(item.text)) {
            s.bindNull(7);
        } else {
            // NameASCII is null exactly when Name is null.
            s.bindString(7, TextUtil.stripAccentsLower(item.text));
        }
        s.bindLong(8, item.id);
    }

    /**
     * Binds the same values as the insert, but here index 8 fills the WHERE NameDayId.
     */
    public void bindNameDayUpdate(SQLiteStatement s, Reminder item) {
        if (TextUtil.isEmpty(item.text)) {
            s.bindNull(1);
        } else {
            s.bindString(1, item.text);
        }
        s.bindString(2, TextUtil.formatDate(item.remindAt, "yyyy-MM-dd", ""));
        s.bindString(3, TextUtil.formatDate(item.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        s.bindString(4, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        s.bindString(5, TextUtil.formatDate(item.dueDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        s.bindLong(6, TextUtil.toDateKey(item.remindAt));
        if (TextUtil.isEmpty(item.text)) {
            s.bindNull(7);
        } else {
            s.bindString(7, TextUtil.stripAccentsLower(item.text));
        }
        s.bindLong(8, item.id);
    }

    public Reminder readNameDay(Cursor c) {
        Reminder item = new Reminder();
        int col;
        // A column missing from the select gives index -1, and a null cell is skipped, so the
        // field keeps its default.
        col = c.getColumnIndex("Name");
        if (col > -1 && !c.isNull(col)) {
            item.text = c.getString(col);
        }
        col = c.getColumnIndex("Date");
        if (col > -1 && !c.isNull(col)) {
            item.remindAt = TextUtil.parseDate(c.getString(col), "yyyy-MM-dd");
        }
        col = c.getColumnIndex("RegTime");
        if (col > -1 && !c.isNull(col)) {
            item.createdDate = TextUtil.parseDate(c.getString(col), "yyyy-MM-dd'T'HH:mm:ss");
        }
        col = c.getColumnIndex("ModiTime");
        if (col > -1 && !c.isNull(col)) {
            TextUtil.parseDate(c.getString(col), "yyyy-MM-dd'T'HH:mm:ss");
        }
        col = c.getColumnIndex("ServerTime");
        if (col > -1 && !c.isNull(col)) {
            item.dueDate = TextUtil.parseDate(c.getString(col), "yyyy-MM-dd'T'HH:mm:ss");
        }
        col = c.getColumnIndex("NameDayId");
        if (col > -1 && !c.isNull(col)) {
            item.id = c.getInt(col);
        }
        // Rows that fail Reminder.isValid come back as null.
        return item.isValid() ? item : null;
    }
}
