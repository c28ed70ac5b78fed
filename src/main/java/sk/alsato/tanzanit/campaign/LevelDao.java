/*
 * Maps ActivityRoute objects onto rows of the camp_Level table, keeping kind, distance, cost,
 * startDate, endDate and id in the CampaignId, ValueLevel, ValueBonus, RegTime, ServerTime and
 * LevelId columns. Inserts and updates each reuse one compiled statement, created on first use and
 * filled by bindInsert or bindUpdate. Reads start from an ActivityGoal: buildWhereClause and
 * queryLevels turn it into a SQL string, and fillList runs that string and converts each row with
 * readLevel. ModiTime is written as the current time on every insert and update, and on read it is
 * parsed and then dropped.
 */
package sk.alsato.tanzanit.campaign;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.activity.ActivityGoal;
import sk.alsato.tanzanit.activity.ActivityRoute;
import sk.alsato.tanzanit.activity.ActivityRouteList;

import java.util.ArrayList;
import java.util.Calendar;

public class LevelDao extends TableDao {

    ////////////////////////////////////////////////////////////////////////////
    //
    //  Construction
    //
    ////////////////////////////////////////////////////////////////////////////
    public LevelDao() { this(null); }

    public LevelDao(TanzanitDatabase database) {
        super.setDatabase(database);
        // The table name is set after setDatabase, and every statement and select built later
        // reads it from this field.
        tableName = "camp_Level";
    }


    ////////////////////////////////////////////////////////////////////////////
    //
    //  Inserting
    //
    ////////////////////////////////////////////////////////////////////////////
    public long insertLevel(ActivityRoute item) {
        // The statement is compiled once and kept in insertStatement, and later calls only rebind
        // it. The column list here must therefore match the bind order in bindInsert exactly.
        if (insertStatement == null) {
            String query = "INSERT INTO " + tableName +
                    " (CampaignId,ValueLevel,ValueBonus,RegTime,ModiTime,ServerTime,LevelId)" +
                    " VALUES (?,?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(query);
        }
        // Clearing the bindings first means each call starts from an empty set of parameters, not
        // from the values of the previous insert.
        insertStatement.clearBindings();
        bindInsert(insertStatement, item);
        // executeInsert returns the new row id, or -1 if SQLite reports that the insert did not
        // happen.
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        // Closes the cached insert statement only if one was compiled, so a dao that never
        // inserted has nothing to close.
        SQLiteStatement stmt = insertStatement;
        if (stmt != null)
            stmt.close();
    }


    ////////////////////////////////////////////////////////////////////////////
    //
    //  Updating
    //
    ////////////////////////////////////////////////////////////////////////////
    public int updateLevel(ActivityRoute item) {
        // The parameter order is the six SET values followed by LevelId in the WHERE clause, which
        // bindUpdate fills as positions 1 to 7.
        if (updateStatement == null) {
            String query = "UPDATE " + tableName +
                    " SET CampaignId=?,ValueLevel=?,ValueBonus=?,RegTime=?,ModiTime=?,ServerTime=?" +
                    " WHERE LevelId=?";
            updateStatement = database.getDatabase().compileStatement(query);
        }
        updateStatement.clearBindings();
        bindUpdate(updateStatement, item);
        // Returns the number of rows changed; 0 means no row had that LevelId.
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
    public String buildWhereClause(ActivityGoal goal) {
        ArrayList<String> conditions = new ArrayList<String>();

        // A null goal yields an empty string, and queryLevels reads an empty string as no WHERE
        // clause at all.
        if (goal == null)
            return "";

        // Only positive values add a filter. For example, goal.limit 5 and targetHours 0 give the
        // single condition "a.CampaignId = 5".
        if (goal.limit > 0)
            conditions.add(String.format("a.CampaignId = %d", goal.limit));
        if (goal.targetHours > 0)
            conditions.add(String.format("a.LevelId = %d", goal.targetHours));

        // buildWhere, inherited from TableDao, receives both the goal and the conditions collected
        // here.
        return buildWhere(goal, conditions);
    }

    public ActivityRouteList findLevels(ActivityGoal goal) { return queryLevels(goal, defaultOrder); }

    public ActivityRouteList queryLevels(ActivityGoal goal, String order) {
        // The select is taken from goal.title first, then customSelect, then a plain select over
        // the table. The default select aliases the table as "a", which every "a." condition
        // relies on.
        String select =  goal != null && !TextUtil.isEmpty(goal.title)
                ? goal.title
                : !TextUtil.isEmpty(customSelect) ? customSelect
                : String.format("SELECT a.* FROM %s a", tableName);

        String where = buildWhereClause(goal);
        // goal.hint overrides the order argument. An empty result leaves out ORDER BY entirely.
        order = goal != null && !TextUtil.isEmpty(goal.hint) ? goal.hint
                : !TextUtil.isEmpty(order) ? order : null;
        // For example, a null goal, no customSelect and an order of "a.LevelId" produce "SELECT
        // a.* FROM camp_Level a ORDER BY a.LevelId".
        String query = String.format("%s%s%s", select,
                TextUtil.isEmpty(where) ? "" : String.format(" WHERE %s", where),
                TextUtil.isEmpty(order) ? "" : String.format(" ORDER BY %s", order));

        ActivityRouteList items = new ActivityRouteList();
        fillList(items, query);
        return items;
    }

    public void fillList(ActivityRouteList items, String query) {
        // rawQuery comes from TableDao. The cursor is closed in finally, so it is released even if
        // readLevel throws partway through.
        Cursor cursor = rawQuery(query);
        try {
            // readLevel returns null for an item that is not open, and that null is not added to
            // the list.
            if (cursor.getCount() > 0 && cursor.moveToFirst())
                do {
                    ActivityRoute item = readLevel(cursor);
                    if (item != null)
                        items.add(item);
                } while (cursor.moveToNext());
        } finally {
            cursor.close();
        }
        // onLoaded runs after the cursor is closed and receives the filled list.
        onLoaded(items);
    }

    /**
     * This hook is empty here, so a subclass can override it to act on each loaded list.
     */
    public void onLoaded(ActivityRouteList list) {}


    ////////////////////////////////////////////////////////////////////////////
    //
    //  SQLite API
    //
    ////////////////////////////////////////////////////////////////////////////
    public void bindInsert(SQLiteStatement stmt, ActivityRoute item) {
        // Positions 1 to 7 follow the INSERT column list: kind, distance, cost, startDate, the
        // current time, endDate and id.
        int argc = 0;
        stmt.bindLong(++argc, item.kind);
        stmt.bindDouble(++argc, item.distance);
        stmt.bindDouble(++argc, item.cost);
        stmt.bindString(++argc, TextUtil.formatDate(item.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime always holds the moment of binding; no field of the item supplies it.
        stmt.bindString(++argc, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(++argc, TextUtil.formatDate(item.endDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(++argc, item.id);
    }

    /**
     * Binds the same seven values in the same order as bindInsert. This matches because the UPDATE
     * lists its six SET columns in insert order and puts LevelId last.
     */
    public void bindUpdate(SQLiteStatement stmt, ActivityRoute item) {
        int argc = 0;
        stmt.bindLong(++argc, item.kind);
        stmt.bindDouble(++argc, item.distance);
        stmt.bindDouble(++argc, item.cost);
        stmt.bindString(++argc, TextUtil.formatDate(item.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(++argc, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(++argc, TextUtil.formatDate(item.endDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(++argc, item.id);
    }


    ////////////////////////////////////////////////////////////////////////////
    //
    //  Accessors
    //
    ////////////////////////////////////////////////////////////////////////////
    public ActivityRouteList findByCampaign(int campaignId) {
        // campaignId goes into goal.limit. buildWhereClause turns it into "a.CampaignId =
        // campaignId" only when it is positive; a zero or negative id adds no CampaignId
        // condition.
        ActivityGoal goal = new ActivityGoal();
        goal.limit = campaignId;
        return findLevels(goal);
    }

    public ActivityRouteList findByCampaigns(ArrayList<Integer> campaignIds) {
        ActivityGoal goal = new ActivityGoal();
        // TextUtils.join turns [3, 7] into "3,7", which gives "a.CampaignId IN (3,7)". The string
        // goes into goal.subtitle, not limit, so buildWhereClause adds no "a.CampaignId ="
        // condition of its own.
        goal.subtitle = String.format("a.CampaignId IN (%s)", TextUtils.join(",", campaignIds));
        return findLevels(goal);
    }


    ////////////////////////////////////////////////////////////////////////////
    //
    //  Reading from cursor
    //
    ////////////////////////////////////////////////////////////////////////////
    public ActivityRoute readLevel(Cursor cursor) {
        // Each column is looked up by name and read only when it is present and not null. A custom
        // select that omits a column therefore leaves that field at its ActivityRoute default.
        ActivityRoute item = new ActivityRoute();

        int index;

        // Kind
        index = cursor.getColumnIndex("CampaignId");
        if (index > -1 && !cursor.isNull(index))
            item.kind = cursor.getInt(index);

        // Distance
        index = cursor.getColumnIndex("ValueLevel");
        if (index > -1 && !cursor.isNull(index))
            item.distance = cursor.getDouble(index);

        // Cost
        index = cursor.getColumnIndex("ValueBonus");
        if (index > -1 && !cursor.isNull(index))
            item.cost = cursor.getDouble(index);

        // Start
        index = cursor.getColumnIndex("RegTime");
        if (index > -1 && !cursor.isNull(index))
            item.startDate = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");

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

        // Returns null when isValid() rejects the item, and fillList relies on this to drop such
        // rows.
        if (!item.isValid())
            item = null;
        return item;
    }
}
