/*
 * Maps rows of prm_Page to DeviceRecord objects, with PromoId↔status, Master↔level, Position↔kind,
 * RegTime↔startDate, ServerTime↔endDate and PageId↔serverId. Reads run from findAll to queryList
 * to fillList, and fillList then calls loadDetails. When rowCount is 1, loadDetails attaches each
 * page's PageMapDao results and its PageFileDataDao record. Writes use a cached INSERT and UPDATE,
 * with PageId as the update key.
 */
package sk.alsato.tanzanit.promoview;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model5.DeviceRecord;
import sk.alsato.tanzanit.model5.DeviceRecordList;
import sk.alsato.tanzanit.model5.PageInfo;
import sk.alsato.tanzanit.model5.PageStats;

public class PromoPageDao extends TableDao {

    public PromoPageDao() {
        this(null);
    }

    public PromoPageDao(TanzanitDatabase database) {
        super.setDatabase(database);
        tableName = "prm_Page";
        // Pages are sorted by promo first, then by their Position within the promo.
        defaultOrder = "a.PromoId, a.Position";
    }

    /**
     * Runs only when the inherited rowCount field equals 1; in any other case the pages are
     * returned without linked records. For each page it runs two more queries, so a list of N
     * pages costs 2N extra lookups.
     */
    public void loadDetails(DeviceRecordList target) {
        if (rowCount == 1) {
            PageMapDao dao = new PageMapDao();
            PageFileDataDao dao2 = new PageFileDataDao();
            // attach the linked records of each page
            for (DeviceRecord device : target) {
                // PageMapDao is given the page id through PageStats.changed.
                PageStats filter = new PageStats();
                filter.changed = device.serverId;
                device.scheduleRef = dao.findAll(filter);
                // The record is looked up by page id and is null when no file data exists. A
                // serverId of zero or less applies no PageId filter in PageFileDataDao.
                device.locationRef = dao2.findByPageId(device.serverId);
            }
        }
    }

    /**
     * The INSERT is compiled once into insertStatement and reused, with its bindings cleared
     * before each record.
     */
    public long insertRow(DeviceRecord record) {
        if (null == insertStatement)
        {
            String sql = (
                    "INSERT INTO " + tableName + " (PromoId,Master,Position,RegTime,ModiTime,ServerTime,PageId) " +
                            "VALUES (?,?,?,?,?,?,?)");
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        insertStatement.clearBindings();
        bindInsert(insertStatement, record);
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (null != insertStatement) {
            insertStatement.close();
            // Setting the field to null makes the next insertRow compile a new statement instead
            // of using the closed one.
            insertStatement = null;
        }
    }

    /**
     * Rewrites all six data columns of the row whose PageId equals serverId, and returns the
     * number of rows changed.
     */
    public int updateRow(DeviceRecord record) {
        if (null == updateStatement) {
            String sql = ("UPDATE " + tableName + " SET " +
            "PromoId=?,Master=?,Position=?,RegTime=?,ModiTime=?,ServerTime=? WHERE PageId=?");
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        bindUpdate(updateStatement, record);
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (null != updateStatement) {
            updateStatement.close();
        }
    }

    /**
     * changed filters PromoId when it is not zero. skipped, failed and total filter Master,
     * Position and PageId, but only when they are positive. For example, changed=7 and failed=2
     * give "a.PromoId = 7" and "a.Position = 2", which select page 2 of promo 7.
     */
    public String buildWhereClause(PageInfo filter) {
        String whereClause = "";
        if (filter != null) {
            ArrayList<String> conditions = new ArrayList<>();
            if (filter.changed != 0) {
                String condition = String.format("a.PromoId = %d", filter.changed);
                conditions.add(condition);
            }
            if (filter.skipped > 0) {
                String condition = String.format("a.Master = %d", filter.skipped);
                conditions.add(condition);
            }
            if (filter.failed > 0) {
                String condition = String.format("a.Position = %d", filter.failed);
                conditions.add(condition);
            }
            if (filter.total > 0) {
                String condition = String.format("a.PageId = %d", filter.total);
                conditions.add(condition);
            }
            whereClause = buildWhere(filter, conditions);
        }
        return whereClause;
    }

    /**
     * Always applies the default promo-then-position order.
     */
    public DeviceRecordList findAll(PageInfo filter) {
        String orderBy = this.defaultOrder;
        return queryList(filter, orderBy);
    }

    /**
     * Builds the statement as customSelect or "SELECT a.* FROM prm_Page a", followed by optional
     * WHERE and ORDER BY parts. An empty orderBy leaves out the ORDER BY part.
     */
    public DeviceRecordList queryList(PageInfo filter, String orderBy) {
        String sqlCommand;
        if (!TextUtil.isEmpty(customSelect)) {
            sqlCommand = customSelect;
        } else {
            sqlCommand = String.format("SELECT a.* FROM %s a", tableName);
        }
        String conditions = buildWhereClause(filter);
        if (TextUtil.isEmpty(orderBy)) {
            orderBy = null;
        }
        String completeSql = String.format(
                "%s%s%s",
                sqlCommand,
                (!TextUtil.isEmpty(conditions) ? String.format(" WHERE %s", conditions) : ""),
                (!TextUtil.isEmpty(orderBy) ? String.format(" ORDER BY %s", orderBy) : ""));
        DeviceRecordList list = new DeviceRecordList();
        fillList(list, completeSql);
        return list;
    }

    public void fillList(DeviceRecordList list, String sqlCalls) {
        Cursor cursor = rawQuery(sqlCalls);
        try {
            // Rows that readRow rejects as not enabled come back as null and are not added.
            if ((cursor.getCount() > 0) && (cursor.moveToFirst())) {
                do {
                    DeviceRecord current = readRow(cursor);
                    if (current != null) {
                        list.add(current);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        // Calls loadDetails after the cursor is closed, so the nested queries do not overlap with
        // this one.
        loadDetails(list);
    }

    /**
     * Binds the seven placeholders in the INSERT column order, with ModiTime set to the current
     * time and PageId last.
     */
    public void bindInsert(SQLiteStatement statement, DeviceRecord row) {
        statement.bindLong(1, row.status);
        statement.bindLong(2, row.level);
        statement.bindLong(3, row.kind);
        statement.bindString(4, TextUtil.formatDate(row.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is always the current time
        statement.bindString(5, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(6, TextUtil.formatDate(row.endDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(7, row.serverId);
    }

    /**
     * Uses the same positions as bindInsert, because the UPDATE's six SET columns follow the
     * INSERT order and PageId is the seventh placeholder.
     */
    public void bindUpdate(SQLiteStatement statement, DeviceRecord row) {
        statement.bindLong(1, row.status);
        statement.bindLong(2, row.level);
        statement.bindLong(3, row.kind);
        statement.bindString(4, TextUtil.formatDate(row.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is always the current time
        statement.bindString(5, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(6, TextUtil.formatDate(row.endDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(7, row.serverId);
    }

    /**
     * Reads each column by name. A column that is absent or NULL leaves its field at the default
     * value.
     */
    public DeviceRecord readRow(Cursor cursor) {
        DeviceRecord row = new DeviceRecord();
        int index;
        index = cursor.getColumnIndex("PromoId");
        if ((index > -1) && !cursor.isNull(index)) {
            row.status = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("Master");
        if ((index > -1) && !cursor.isNull(index)) {
            row.level = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("Position");
        if ((index > -1) && !cursor.isNull(index)) {
            row.kind = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("RegTime");
        if ((index > -1) && !cursor.isNull(index)) {
            row.startDate = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        index = cursor.getColumnIndex("ModiTime");
        if ((index > -1) && !cursor.isNull(index)) {
            // parsed but not kept
            TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        index = cursor.getColumnIndex("ServerTime");
        if ((index > -1) && !cursor.isNull(index)) {
            row.endDate = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        index = cursor.getColumnIndex("PageId");
        if ((index > -1) && !cursor.isNull(index)) {
            row.serverId = cursor.getInt(index);
        }
        // Returns null for a row whose isEnabled() is false, and fillList skips such rows.
        return row.isEnabled() ? row : null;
    }

}
