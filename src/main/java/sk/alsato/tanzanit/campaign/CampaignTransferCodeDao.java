/*
 * Stores campaign transfer codes in the camp_CampaignTransferCode table, mapping each row onto an
 * ActivityTask: Code to name, RegTime to startDate, ServerTime to endDate, CampaignId to id and
 * RegisterId to kind. Writes go through insert or update. Each compiles its statement once, caches
 * it in the inherited field and rebinds it on every call, and the matching close method releases
 * it when writing ends. Reads build SQL in findAll from an optional filter and order and run it
 * through fillList, which turns each cursor row into an entity with readEntity and keeps only the
 * non-null ones.
 */
package sk.alsato.tanzanit.campaign;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.activity.ActivityLink;
import sk.alsato.tanzanit.activity.ActivityTask;
import sk.alsato.tanzanit.activity.ActivityTaskList;

public class CampaignTransferCodeDao extends TableDao {

    public CampaignTransferCodeDao() {
        this(null);
    }

    public CampaignTransferCodeDao(TanzanitDatabase database) {
        super.setDatabase(database);
        tableName = "camp_CampaignTransferCode";
        defaultOrder = "a.rowId";
    }

    /**
     * Hook run by fillList after the cursor is closed; it is empty here, so the list comes back
     * exactly as read.
     */
    public void afterQuery(ActivityTaskList items) {
    }

    public long insert(ActivityTask entity) {
        SQLiteStatement insertStatement = this.insertStatement;
        // The statement is compiled on first use and reused afterwards, so a run of inserts does
        // not recompile the SQL.
        if (insertStatement == null) {
            insertStatement = database.getDatabase().compileStatement(
            "INSERT INTO " + tableName
                + " (Code,RegTime,ModiTime,ServerTime,CampaignId,RegisterId) VALUES (?,?,?,?,?,?)");
            this.insertStatement = insertStatement;
        }
        // Clearing first drops the values left from the previous call before all six places are
        // bound again.
        insertStatement.clearBindings();

        bindInsert(insertStatement, entity);

        // Returns the new SQLite row id, or -1 when the insert fails.
        return insertStatement.executeInsert();
    }

    /**
     * The field is reset to null so a later insert compiles a fresh statement instead of reusing a
     * closed one.
     */
    public void closeInsertStatement() {
        if (insertStatement != null)
            insertStatement.close();
        insertStatement = null;
    }

    public int update(ActivityTask entity) {
        SQLiteStatement updateStatement = this.updateStatement;
        if (updateStatement == null) {
            updateStatement = database.getDatabase().compileStatement(
            "UPDATE " + tableName
                + " SET Code=?,RegTime=?,ModiTime=?,ServerTime=? WHERE CampaignId=? AND RegisterId=?");
            this.updateStatement = updateStatement;
        }
        updateStatement.clearBindings();

        // The key columns CampaignId and RegisterId sit in places 5 and 6, the same places as in
        // the INSERT, so bindUpdate can bind exactly like bindInsert.
        bindUpdate(updateStatement, entity);

        // Returns the number of rows changed; 0 means no row had this CampaignId and RegisterId
        // pair.
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null)
            updateStatement.close();
        updateStatement = null;
    }

    /**
     * Turns the filter ids into conditions: fromId is used only when positive, toId whenever it is
     * nonzero. For example, fromId 7 and toId 0 give the single line a.CampaignId = 7, which is
     * then combined with the filter by the inherited buildWhere. A null filter yields an empty
     * string, so no WHERE clause is added.
     */
    public String buildWhereClause(ActivityLink filter) {
        String where = "";
        if (filter != null) {
            ArrayList<String> lines = new ArrayList<String>();
            if (filter.fromId > 0)
                lines.add(String.format("a.CampaignId = %d", filter.fromId));
            if (filter.toId != 0)
                lines.add(String.format("a.RegisterId = %d", filter.toId));
            where = buildWhere(filter, lines);
        }
        return where;
    }

    public ActivityTaskList findAll(ActivityLink filter, String order) {
        ActivityTaskList items = new ActivityTaskList();
        // A customSelect set on the DAO replaces the default select of all columns; the table
        // alias a matches the a.-prefixed conditions.
        String select = !TextUtil.isEmpty(customSelect) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);
        String where = buildWhereClause(filter);
        // An empty order is treated like null, and then no ORDER BY is added; defaultOrder is not
        // applied here.
        if (TextUtil.isEmpty(order))
            order = null;
        String sql = String.format("%s%s%s",
            select,
            !TextUtil.isEmpty(where) ? String.format(" WHERE %s", where) : "",
            !TextUtil.isEmpty(order) ? String.format(" ORDER BY %s", order) : ""
        );
        fillList(items, sql);
        return items;
    }

    /**
     * campaignId goes to fromId and id goes to toId, so passing 0 for either drops that condition
     * from the lookup.
     */
    public ActivityTask findByIds(int campaignId, int id) {
        ActivityLink f = new ActivityLink();
        f.fromId = campaignId;
        f.toId = id;
        return findFirst(f);
    }

    public ActivityTask findFirst(ActivityLink filter) {
        // All matching rows are loaded with no ORDER BY, so which one counts as first depends on
        // the order SQLite returns; null is returned when none match.
        ActivityTaskList items = findAll(filter, null);
        return items.size() > 0 ? items.get(0) : null;
    }

    public void fillList(ActivityTaskList items, String sql) {
        Cursor c = rawQuery(sql);
        // The cursor is closed in finally even if readEntity throws, and afterQuery runs only
        // after that, on the finished list.
        try {
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {
                    do {
                        // A row whose entity fails isEnabled yields null, and that null is not
                        // added to the list.
                        ActivityTask item = readEntity(c);
                        if (item != null)
                            items.add(item);
                    } while (c.moveToNext());
                }
            }
        } finally {
            c.close();
        }
        afterQuery(items);
    }

    /**
     * Places must follow the INSERT column list: 1 Code, 2 RegTime, 3 ModiTime, 4 ServerTime, 5
     * CampaignId, 6 RegisterId.
     */
    public void bindInsert(SQLiteStatement statement, ActivityTask entity) {
        // An empty name is stored as SQL NULL rather than as an empty string.
        if (TextUtil.isEmpty(entity.name))
            statement.bindNull(1);
        else
            statement.bindString(1, entity.name);
        statement.bindString(2, TextUtil.formatDate(entity.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is not taken from the entity; each write stamps it with the current device time
        // in the same pattern.
        statement.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(4, TextUtil.formatDate(entity.endDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(5, entity.id);
        statement.bindLong(6, entity.kind);
    }

    /**
     * Uses the same places as bindInsert, which works because the UPDATE lists its four SET
     * columns first and its two key columns last, in the same order.
     */
    public void bindUpdate(SQLiteStatement statement, ActivityTask entity) {
        if (TextUtil.isEmpty(entity.name))
            statement.bindNull(1);
        else
            statement.bindString(1, entity.name);
        statement.bindString(2, TextUtil.formatDate(entity.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(4, TextUtil.formatDate(entity.endDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(5, entity.id);
        statement.bindLong(6, entity.kind);
    }

    /**
     * Looks each column up by name, so a customSelect returning fewer columns still works:
     * getColumnIndex gives -1 for a missing column, and that field, like one holding NULL, keeps
     * the default of a new ActivityTask.
     */
    public ActivityTask readEntity(Cursor c) {
        ActivityTask entity = new ActivityTask();
        int index;

        index = c.getColumnIndex("Code");
        if (index > -1 && !c.isNull(index))
            entity.name = c.getString(index);
        index = c.getColumnIndex("RegTime");
        if (index > -1 && !c.isNull(index))
            entity.startDate = TextUtil.parseDate(c.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        // ModiTime is parsed but not kept on the entity
        index = c.getColumnIndex("ModiTime");
        if (index > -1 && !c.isNull(index))
            TextUtil.parseDate(c.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        index = c.getColumnIndex("ServerTime");
        if (index > -1 && !c.isNull(index))
            entity.endDate = TextUtil.parseDate(c.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        index = c.getColumnIndex("CampaignId");
        if (index > -1 && !c.isNull(index))
            entity.id = c.getInt(index);
        index = c.getColumnIndex("RegisterId");
        if (index > -1 && !c.isNull(index))
            entity.kind = c.getInt(index);

        // Rows failing isValid come back as null, which fillList skips.
        return entity.isValid() ? entity : null;
    }

}
