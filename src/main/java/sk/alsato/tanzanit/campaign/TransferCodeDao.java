/*
 * Stores ActivityReminder objects in camp_LevelTransferCode, keyed by the LevelId and RegisterId
 * pair held in id and kind. The message goes to Code, and date and endDate go to RegTime and
 * ServerTime. Insert and update reuse statements compiled on first use and filled by bindInsert
 * and bindUpdate. Lookups run from an ActivityRemark filter through buildWhereClause and
 * queryCodes to fillList, which reads each row with readCode; findByLevelAndRegister returns the
 * first match. ModiTime is written as the current time and is not kept on read.
 */
package sk.alsato.tanzanit.campaign;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.activity.ActivityRemark;
import sk.alsato.tanzanit.activity.ActivityReminder;
import sk.alsato.tanzanit.activity.ActivityReminderList;

public class TransferCodeDao extends TableDao {

    ////////////////////////////////////////////////////////////////////////////
    //
    //  Construction
    //
    ////////////////////////////////////////////////////////////////////////////
    public TransferCodeDao() { this(null); }

    public TransferCodeDao(TanzanitDatabase database) {
        super.setDatabase(database);
        tableName = "camp_LevelTransferCode";
        defaultOrder = "a.rowId";
    }


    ////////////////////////////////////////////////////////////////////////////
    //
    //  Inserting
    //
    ////////////////////////////////////////////////////////////////////////////
    public long insertTransferCode(ActivityReminder item) {
        // This column order fixes the bind positions: Code, three timestamps, then LevelId and
        // RegisterId.
        if (insertStatement == null) {
            String query = "INSERT INTO " + tableName +
                    " (Code,RegTime,ModiTime,ServerTime,LevelId,RegisterId)" +
                    " VALUES (?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(query);
        }
        insertStatement.clearBindings();
        bindInsert(insertStatement, item);
        // executeInsert returns the new row id, or -1 if SQLite reports that the insert did not
        // happen.
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        SQLiteStatement stmt = insertStatement;
        if (stmt != null)
            stmt.close();
    }


    ////////////////////////////////////////////////////////////////////////////
    //
    //  Updating
    //
    ////////////////////////////////////////////////////////////////////////////
    public int updateTransferCode(ActivityReminder item) {
        if (updateStatement == null) {
            // Code and the timestamps are in SET and the key pair sits in WHERE at positions 5 and
            // 6, so bindUpdate can use the same order as the insert.
            String query = "UPDATE " + tableName +
                    " SET Code=?,RegTime=?,ModiTime=?,ServerTime=?" +
                    " WHERE LevelId=? AND RegisterId=?";
            updateStatement = database.getDatabase().compileStatement(query);
        }
        updateStatement.clearBindings();
        bindUpdate(updateStatement, item);
        // Returns the number of rows changed, which is 0 when no row has this LevelId and
        // RegisterId pair.
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        SQLiteStatement stmt = updateStatement;
        if (stmt != null)
            stmt.close();
    }


    ////////////////////////////////////////////////////////////////////////////
    //
    //  SQL - Helper functions
    //
    ////////////////////////////////////////////////////////////////////////////
    public String buildWhereClause(ActivityRemark goal) {
        ArrayList<String> conditions = new ArrayList<String>();

        if (goal == null)
            return "";

        // Each field filters under its own rule: order only when positive, level whenever it is
        // nonzero (negatives included), and text whenever it is not empty.
        if (goal.order > 0)
            conditions.add(String.format("a.LevelId = %d", goal.order));
        if (goal.level != 0)
            conditions.add(String.format("a.RegisterId = %d", goal.level));
        if (!TextUtil.isEmpty(goal.text))
            conditions.add(String.format("a.Code = %s", DatabaseUtils.sqlEscapeString(goal.text)));

        return buildWhere(goal, conditions);
    }

    public void fillList(ActivityReminderList items, String query) {
        // The cursor is closed in finally, so it is released even if readCode throws.
        Cursor cursor = rawQuery(query);
        try {
            if (cursor.getCount() > 0 && cursor.moveToFirst())
                do {
                    items.add(readCode(cursor));
                } while (cursor.moveToNext());
        } finally {
            cursor.close();
        }
        // onLoaded receives the list after the cursor is closed; it is empty here so a subclass
        // can override it.
        onLoaded(items);
    }

    public ActivityReminderList queryCodes(ActivityRemark goal, String order) {
        // Unlike LevelDao, the select comes only from customSelect or the default; the filter
        // object supplies just the WHERE conditions.
        String select = !TextUtil.isEmpty(customSelect) ? customSelect
                : String.format("SELECT a.* FROM %s a", tableName);

        String where = buildWhereClause(goal);
        // An empty order becomes null, so no ORDER BY is added. defaultOrder is not applied here,
        // so findFirst, which passes null, gets rows in whatever order SQLite returns them.
        order = !TextUtil.isEmpty(order) ? order : null;
        String query = String.format("%s%s%s", select,
                TextUtil.isEmpty(where) ? "" : String.format(" WHERE %s", where),
                TextUtil.isEmpty(order) ? "" : String.format(" ORDER BY %s", order));

        ActivityReminderList items = new ActivityReminderList();
        fillList(items, query);
        return items;
    }

    public void onLoaded(ActivityReminderList list) {}


    ////////////////////////////////////////////////////////////////////////////
    //
    //  SQLite API
    //
    ////////////////////////////////////////////////////////////////////////////
    public void bindInsert(SQLiteStatement stmt, ActivityReminder item) {
        int argc = 0;

        // When TextUtil.isEmpty reports the message empty, Code is bound as SQL NULL, and readCode
        // skips that NULL on the way back.
        if (TextUtil.isEmpty(item.message))
            stmt.bindNull(++argc);
        else
            stmt.bindString(++argc, item.message);

        stmt.bindString(++argc, TextUtil.formatDate(item.date, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime always holds the moment of binding.
        stmt.bindString(++argc, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(++argc, TextUtil.formatDate(item.endDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // id fills LevelId and kind fills RegisterId, matching the mapping in
        // TransferCodeJsonReader.
        stmt.bindLong(++argc, item.id);
        stmt.bindLong(++argc, item.kind);
    }

    public void bindUpdate(SQLiteStatement stmt, ActivityReminder item) {
        int argc = 0;

        if (TextUtil.isEmpty(item.message))
            stmt.bindNull(++argc);
        else
            stmt.bindString(++argc, item.message);

        stmt.bindString(++argc, TextUtil.formatDate(item.date, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime always holds the moment of binding, in both insert and update.
        stmt.bindString(++argc, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(++argc, TextUtil.formatDate(item.endDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(++argc, item.id);
        stmt.bindLong(++argc, item.kind);
    }


    ////////////////////////////////////////////////////////////////////////////
    //
    //  Accessors
    //
    ////////////////////////////////////////////////////////////////////////////
    public ActivityReminder findFirst(ActivityRemark goal) {
        ActivityReminderList items = queryCodes(goal, null);
        // Returns null when no row matches; otherwise the first row in query order.
        return items.size() > 0 ? items.get(0) : null;
    }

    public ActivityReminder findByLevelAndRegister(int level, int registerId) {
        ActivityRemark goal = new ActivityRemark();
        // level becomes the LevelId filter and registerId the RegisterId filter. A level of zero or
        // less, or a registerId of zero, drops that filter.
        goal.order = level;
        goal.level = registerId;
        return findFirst(goal);
    }


    ////////////////////////////////////////////////////////////////////////////
    //
    //  Reading from cursor
    //
    ////////////////////////////////////////////////////////////////////////////
    public ActivityReminder readCode(Cursor cursor) {
        // Columns that are missing from the select or hold NULL leave the ActivityReminder field
        // at its default.
        ActivityReminder item = new ActivityReminder();

        int index;

        // Message
        index = cursor.getColumnIndex("Code");
        if (index > -1 && !cursor.isNull(index))
            item.message = cursor.getString(index);

        // Time
        index = cursor.getColumnIndex("RegTime");
        if (index > -1 && !cursor.isNull(index))
            item.date = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");

        // ModiTime (parsed, not stored)
        index = cursor.getColumnIndex("ModiTime");
        if (index > -1 && !cursor.isNull(index))
            TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");

        // End
        index = cursor.getColumnIndex("ServerTime");
        if (index > -1 && !cursor.isNull(index))
            item.endDate = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");

        // Id
        index = cursor.getColumnIndex("LevelId");
        if (index > -1 && !cursor.isNull(index))
            item.id = cursor.getInt(index);

        // Kind
        index = cursor.getColumnIndex("RegisterId");
        if (index > -1 && !cursor.isNull(index))
            item.kind = cursor.getInt(index);

        // Returns null when isValid() rejects the item.
        if (!item.isValid())
            item = null;
        return item;
    }
}
