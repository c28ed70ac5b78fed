/*
 * Stores and loads Task records in one SQLite table keyed by UserId, through two write paths:
 * cached compiled statements filled by bindInsert and bindUpdate, and ContentValues from
 * toContentValues for insertRow and updateRow, which honour ignoredColumns. Reads build a SELECT
 * from an ItemTypeG filter and an order, then readRow turns each cursor row into a Task and
 * fillList keeps only the rows readRow accepts. Task fields sit in columns of other names: dueDate
 * in LastCloseDate, createdDate in RegTime, modifiedDate in ModiTime, title in ServerTime,
 * priority in StateUser and taskId in UserId.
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
import sk.alsato.tanzanit.model.calendar.ItemTypeG;
import sk.alsato.tanzanit.model.calendar.Task;
import sk.alsato.tanzanit.model.calendar.TaskList;

public class UserDao extends TableDao {
    /**
     * Passes null as the database, so one has to be set before any write path calls
     * database.getDatabase().
     */
    public UserDao() {
        this(null);
    }

    public UserDao(TanzanitDatabase database) {
        setDatabase(database);
        tableName = "cal_User";
        defaultOrder = "a.rowId";
    }

    public void onLoaded(TaskList data) {
    }

    public long insert(Task data) {
        long rc = 0;

        // Compiled on first use and reused; closeInsertStatement resets the field to null, so a
        // later insert compiles a fresh statement.
        if (insertStatement == null) {
            String sql = "INSERT INTO " + tableName
                    + " (LastCloseDate,RegTime,ModiTime,ServerTime,StateUser,UserId) "
                    + "VALUES (?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sql);
        }

        insertStatement.clearBindings();
        bindInsert(insertStatement, data);
        // Returns the new row id, or -1 when the insert fails.
        rc = insertStatement.executeInsert();

        return rc;
    }

    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
            // Nulling the field matters: insert recompiles only when it is null, so a closed
            // statement is never reused.
            insertStatement = null;
        }
    }

    public int update(Task data) {
        int count = 0;
        if (updateStatement == null) {
            String sql = "UPDATE " + tableName
                    + " SET LastCloseDate=?,RegTime=?,ModiTime=?,ServerTime=?,StateUser=? WHERE UserId=?";
            updateStatement = database.getDatabase().compileStatement(sql);
        }

        updateStatement.clearBindings();
        // Position 6 fills WHERE UserId=?, so taskId selects the row rather than being written.
        bindUpdate(updateStatement, data);

        // The count is 0 when no row has that UserId.
        count = updateStatement.executeUpdateDelete();
        return count;
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
            updateStatement = null;
        }
    }

    public String buildWhereClause(ItemTypeG filter) {
        String sql = "";
        if (filter != null) {
            ArrayList<String> conditions = new ArrayList<>();

            // Only positive values add a condition. For example sortOrder 2 and typeId 5 give
            // a.StateUser = 2 and a.UserId = 5, both passed to buildWhere; zero or negative values
            // leave that column unfiltered.
            if (filter.sortOrder > 0) {
                conditions.add(String.format("a.StateUser = %d", filter.sortOrder));
            }

            if (filter.typeId > 0) {
                conditions.add(String.format("a.UserId = %d", filter.typeId));
            }
            sql = buildWhere(filter, conditions);
        }
        return sql;
    }

    public TaskList query(ItemTypeG filter, String order) {
        TaskList data = null;
        // A non-empty customSelect replaces the default; it must still alias the table as a, since
        // both conditions use a. columns.
        String select = (!TextUtil.isEmpty(customSelect)) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);
        String where = buildWhereClause(filter);
        // An empty or null order adds no ORDER BY.
        String orderBy = (TextUtil.isEmpty(order)) ? null : order;

        String sqlQuery = String.format("%s%s%s", select, (!TextUtil.isEmpty(where)) ? String.format(" WHERE %s", where) : "",
                (!TextUtil.isEmpty(orderBy)) ? String.format(" ORDER BY %s", orderBy) : "");
        data = new TaskList();
        fillList(data, sqlQuery);
        return data;
    }

    public Task queryFirst(ItemTypeG filter) {
        Task item = null;
        // Loads every match and keeps the first; no rows gives null.
        TaskList data = query(filter, null);
        if (data.size() > 0) {
            item = data.get(0);
        }
        return item;
    }

    public void fillList(TaskList data, String sql) {
        Cursor cursor = rawQuery(sql);
        try {
            if ((cursor.getCount() > 0) && cursor.moveToFirst()) {
                do {
                    Task row = readRow(cursor);
                    // readRow returns null for a Task that fails isActive, so such rows are
                    // skipped instead of being stored as null entries.
                    if (row != null) {
                        data.add(row);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        onLoaded(data);
    }

    public int insertRow(Task data) {
        int rc = 0;
        ContentValues dataRow = toContentValues(data, true);
        // SQLiteDatabase.insert returns the row id as a long, or -1 on failure, which the cast
        // keeps as -1.
        rc = (int) database.getDatabase().insert(tableName, null, dataRow);
        return rc;
    }

    public void bindInsert(SQLiteStatement stmt, Task data) {
        stmt.bindString(1, TextUtil.formatDate(data.dueDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(2, TextUtil.formatDate(data.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(4, data.title);
        stmt.bindLong(5, data.priority);
        stmt.bindLong(6, data.taskId);
    }

    public void bindUpdate(SQLiteStatement stmt, Task data) {
        stmt.bindString(1, TextUtil.formatDate(data.dueDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(2, TextUtil.formatDate(data.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(4, data.title);
        stmt.bindLong(5, data.priority);
        stmt.bindLong(6, data.taskId);
    }

    public ContentValues toContentValues(Task data, boolean insert) {
        ContentValues cv = new ContentValues();
        // Each column is put only when ignoredColumns is null or does not name it; on updateRow,
        // columns left out keep their stored values.
        if (ignoredColumns == null || !ignoredColumns.contains("LastCloseDate")) {
            cv.put("LastCloseDate", TextUtil.formatDate(data.dueDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if (ignoredColumns == null || !ignoredColumns.contains("RegTime")) {
            Date regTime = data.createdDate;
            // A missing createdDate falls back to the current time, unlike the statement path,
            // which formats createdDate as it is.
            if (regTime == null) {
                regTime = Calendar.getInstance().getTime();
            }
            cv.put("RegTime", TextUtil.formatDate(regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if (ignoredColumns == null || !ignoredColumns.contains("ModiTime")) {
            cv.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if (ignoredColumns == null || !ignoredColumns.contains("ServerTime")) {
            cv.put("ServerTime", data.title);
        }
        if (ignoredColumns == null || !ignoredColumns.contains("StateUser")) {
            cv.put("StateUser", data.priority);
        }
        if (ignoredColumns == null || !ignoredColumns.contains("UserId")) {
            cv.put("UserId", data.taskId);
        }

        return cv;
    }

    public Task readRow(Cursor c) {
        Task data = new Task();
        // Columns are found by name, so a column absent from a custom select, or holding SQL NULL,
        // leaves that Task field at its default.
        int columnIndex = c.getColumnIndex("LastCloseDate");
        if (columnIndex > -1 && !c.isNull(columnIndex)) {
            data.dueDate = TextUtil.parseDate(c.getString(columnIndex), "yyyy-MM-dd'T'HH:mm:ss");
        }
        columnIndex = c.getColumnIndex("RegTime");
        if (columnIndex > -1 && !c.isNull(columnIndex)) {
            data.createdDate = TextUtil.parseDate(c.getString(columnIndex), "yyyy-MM-dd'T'HH:mm:ss");
        }
        columnIndex = c.getColumnIndex("ModiTime");
        if (columnIndex > -1 && !c.isNull(columnIndex)) {
            data.modifiedDate = TextUtil.parseDate(c.getString(columnIndex), "yyyy-MM-dd'T'HH:mm:ss");
        }
        columnIndex = c.getColumnIndex("ServerTime");
        if (columnIndex > -1 && !c.isNull(columnIndex)) {
            data.title = c.getString(columnIndex);
        }
        columnIndex = c.getColumnIndex("StateUser");
        if (columnIndex > -1 && !c.isNull(columnIndex)) {
            data.priority = c.getInt(columnIndex);
        }
        columnIndex = c.getColumnIndex("UserId");
        if (columnIndex > -1 && !c.isNull(columnIndex)) {
            data.taskId = c.getInt(columnIndex);
        }

        // a row that fails validation yields null
        if (!data.isActive()) {
            data = null;
        }

        return data;
    }

    public int updateRow(Task data) {
        ContentValues dataRow = toContentValues(data, false);
        // Matches on UserId with taskId as a bound argument and returns the number of rows
        // changed; RegTime is rewritten with the current time when createdDate is null.
        return database.getDatabase().update(tableName, dataRow, "UserId = ?", new String[]{String.valueOf(data.taskId)});
    }
}
