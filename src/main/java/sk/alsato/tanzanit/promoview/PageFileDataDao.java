/*
 * Maps rows of the prm_PageFileData SQLite table to LocationRecord objects and back, using
 * FileDataId↔status, RegTime↔validFrom, ServerTime↔validTo, Extension↔name and PageId↔serverId.
 * Writes go through insertRow and updateRow, which each compile one SQLiteStatement on first use,
 * keep it in an inherited field and fill it through bindInsert or bindUpdate. Reads run from
 * findByPageId to findFirst to queryList, which builds the SQL text and passes it to fillList;
 * fillList walks the cursor and turns each row into a record with readRow. A change to a column
 * must be made in the SQL strings, both binders and readRow together, because they rely on the
 * same placeholder positions and column names.
 */
package sk.alsato.tanzanit.promoview;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model5.ArchiveRecord;
import sk.alsato.tanzanit.model5.LocationRecord;
import sk.alsato.tanzanit.model5.LocationRecordList;

public class PageFileDataDao
        extends TableDao {

    /**
     * Passes a null database to the main constructor; PromoPageDao.loadDetails creates instances
     * this way.
     */
    public PageFileDataDao() {
        this(null);
    }

    public PageFileDataDao(TanzanitDatabase database) {
        super.setDatabase(database);
        tableName = "prm_PageFileData";
        // findFirst passes no order to queryList, so this default is not used on the findByPageId
        // path.
        defaultOrder = "a.rowId";
    }

    public void afterLoad(LocationRecordList locations) {
    }

    /**
     * The statement is compiled once and kept in insertStatement. Later calls reuse it until
     * closeInsertStatement closes it.
     */
    public long insertRow(LocationRecord record) {
        if (null == insertStatement)
        {
            String sql = (
                    "INSERT INTO " + tableName + " (FileDataId,RegTime,ModiTime,ServerTime,Extension,PageId) " +
                            "VALUES (?,?,?,?,?,?)");
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        // Clears the values bound by the previous call, so no value from an earlier record is
        // carried into this insert.
        insertStatement.clearBindings();
        bindInsert(insertStatement, record);
        // SQLiteStatement.executeInsert returns the rowid of the new row, or -1 if the insert
        // fails.
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (null != insertStatement) {
            insertStatement.close();
        }
    }

    /**
     * Updates by PageId and returns the number of rows changed; 0 means no row has the record's
     * serverId.
     */
    public int updateRow(LocationRecord record) {
        if (null == updateStatement) {
            String sql = ("UPDATE " + tableName + " SET " + "FileDataId=?,RegTime=?,ModiTime=?,ServerTime=?,Extension=? WHERE PageId=?");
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
     * The ArchiveRecord fields select columns: changed filters FileDataId when it is not zero, and
     * total filters PageId only when it is positive. For example, changed=5 and total=12 give the
     * conditions "a.FileDataId = 5" and "a.PageId = 12". Both the list and the filter go to the
     * inherited buildWhere, which produces the final text.
     */
    public String buildWhereClause(ArchiveRecord filter) {
        String whereClause = "";
        if (filter != null) {
            ArrayList<String> conditions = new ArrayList<>();
            if (filter.changed != 0) {
                String condition = String.format("a.FileDataId = %d", filter.changed);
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
     * The page id is passed through ArchiveRecord.total. A pageId of zero or less adds no PageId
     * condition, because buildWhereClause only accepts a positive total.
     */
    public LocationRecord findByPageId(int pageId) {
        ArchiveRecord filter = new ArchiveRecord();
        filter.total = pageId;
        return findFirst(filter);
    }

    /**
     * Uses customSelect when it is set, otherwise "SELECT a.* FROM prm_PageFileData a". A WHERE
     * part is added only if the filter produces text, and an ORDER BY part only if orderBy is not
     * empty. For example, the condition "a.PageId = 12" with no order gives "SELECT a.* FROM
     * prm_PageFileData a WHERE a.PageId = 12".
     */
    public LocationRecordList queryList(ArchiveRecord filter, String orderBy) {
        String sqlCommand;
        if (!TextUtil.isEmpty(customSelect)) {
            sqlCommand = customSelect;
        } else {
            sqlCommand = String.format("SELECT a.* FROM %s a", tableName);
        }
        String conditions = buildWhereClause(filter);
        // Turns an empty string into null, so that either value leaves out the ORDER BY part.
        if (TextUtil.isEmpty(orderBy)) {
            orderBy = null;
        }
        String completeSql = String.format(
                "%s%s%s",
                sqlCommand,
                (!TextUtil.isEmpty(conditions) ? String.format(" WHERE %s", conditions) : ""),
                (!TextUtil.isEmpty(orderBy) ? String.format(" ORDER BY %s", orderBy) : ""));
        LocationRecordList list = new LocationRecordList();
        fillList(list, completeSql);
        return list;
    }

    /**
     * Queries with no ORDER BY, so when several rows match, which one comes first is up to SQLite.
     * Returns null when nothing matches.
     */
    public LocationRecord findFirst(ArchiveRecord filter) {
        LocationRecordList list;
        list = queryList(filter, null);
        return ((list.size() > 0) ? list.get(0) : null);
    }

    public void fillList(LocationRecordList list, String sqlCalls) {
        Cursor cursor = rawQuery(sqlCalls);
        try {
            // When the cursor is empty the loop is skipped, and the list stays as the caller
            // passed it.
            if ((cursor.getCount() > 0) && (cursor.moveToFirst())) {
                do {
                    LocationRecord current = readRow(cursor);
                    list.add(current);
                } while (cursor.moveToNext());
            }
        } finally {
            // The cursor is closed in finally, so it is released even if readRow throws.
            cursor.close();
        }
        // The afterLoad hook runs after the cursor is closed. In this class its body is empty.
        afterLoad(list);
    }

    /**
     * Binds the six placeholders in the order of the INSERT column list. ModiTime gets the current
     * time rather than a record field.
     */
    public void bindInsert(SQLiteStatement statement, LocationRecord row) {
        statement.bindLong(1, row.status);
        statement.bindString(2, TextUtil.formatDate(row.validFrom, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is always the current time
        statement.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(4, TextUtil.formatDate(row.validTo, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // An empty or missing name is stored as SQL NULL. readRow then skips that column, so name
        // stays at its default when the row is read back.
        if (TextUtil.isEmpty(row.name)) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, row.name);
        }
        statement.bindLong(6, row.serverId);
    }

    /**
     * Uses the same positions as bindInsert. This works because the UPDATE lists the five SET
     * columns in the same order and puts PageId, the key, as the sixth placeholder.
     */
    public void bindUpdate(SQLiteStatement statement, LocationRecord row) {
        statement.bindLong(1, row.status);
        statement.bindString(2, TextUtil.formatDate(row.validFrom, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is always the current time
        statement.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(4, TextUtil.formatDate(row.validTo, "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (TextUtil.isEmpty(row.name)) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, row.name);
        }
        statement.bindLong(6, row.serverId);
    }

    /**
     * Reads each column by name. A column that is absent from the result (index -1) or NULL leaves
     * the matching field at its default value.
     */
    public LocationRecord readRow(Cursor cursor) {
        LocationRecord row = new LocationRecord();
        int index;
        index = cursor.getColumnIndex("FileDataId");
        if ((index > -1) && !cursor.isNull(index)) {
            row.status = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("RegTime");
        if ((index > -1) && !cursor.isNull(index)) {
            row.validFrom = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        index = cursor.getColumnIndex("ModiTime");
        if ((index > -1) && !cursor.isNull(index)) {
            // parsed but not kept
            TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        index = cursor.getColumnIndex("ServerTime");
        if ((index > -1) && !cursor.isNull(index)) {
            row.validTo = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        index = cursor.getColumnIndex("Extension");
        if ((index > -1) && !cursor.isNull(index)) {
            row.name = cursor.getString(index);
        }
        index = cursor.getColumnIndex("PageId");
        if ((index > -1) && !cursor.isNull(index)) {
            row.serverId = cursor.getInt(index);
        }
        // Returns the row only when isEnabled() is true, and null otherwise.
        return row.isEnabled() ? row : null;
    }

}
