/*
 * Stores AreaRecord page-map rows in prm_PageMap and loads them back. Writes go through
 * insertPageMap and updatePageMap, which compile their statement on first use, cache it on the DAO
 * and bind a record with the same seven-value layout; each close method releases its statement and
 * clears the field, so the next call compiles a fresh one. Reads build a SELECT from
 * buildWhereClause and an ORDER BY, run it in fillPageMaps, and turn each row into a record with
 * readPageMap, which also derives the bounds rectangle from Value.
 */
package sk.alsato.tanzanit.promoview;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model5.AreaRecord;
import sk.alsato.tanzanit.model5.AreaRecordList;
import sk.alsato.tanzanit.model5.PageStats;

public class PageMapDao extends TableDao {
    public PageMapDao() {
        this(null);
    }

    public PageMapDao(TanzanitDatabase database) {
        super.setDatabase(database);

        this.tableName = "prm_PageMap";
        this.defaultOrder = "a.rowId"; // ORDER BY
    }

    /**
     * Called by fillPageMaps after every load. It is empty here, and a subclass may override it to
     * work on the loaded list.
     */
    public void onLoaded(AreaRecordList team) {
    }

    /**
     * INSERT
     */
    public long insertPageMap(AreaRecord item) {
        // PageMapId is the last column, so the key goes into parameter 7 in both this INSERT and
        // the UPDATE below.
        if (this.insertStatement == null) {
            String sql = "INSERT INTO " + this.tableName + " (PageId,Value,NextPageId,RegTime,ModiTime,ServerTime,PageMapId)" +
                    " VALUES (?,?,?,?,?,?,?)";
            this.insertStatement = database.getDatabase().compileStatement(sql);
        }

        insertStatement.clearBindings();
        bindInsertValues(insertStatement, item);
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (this.insertStatement != null) {
            this.insertStatement.close();
            this.insertStatement = null;
        }
    }

    /**
     * UPDATE
     */
    public int updatePageMap(AreaRecord item) {
        if (this.updateStatement == null) {
            String sql = "UPDATE " + this.tableName + " SET PageId=?,Value=?,NextPageId=?,RegTime=?,ModiTime=?," +
                    "ServerTime=?" +
                    " WHERE PageMapId=?";
            this.updateStatement = database.getDatabase().compileStatement(sql);
        }

        updateStatement.clearBindings();
        bindUpdateValues(updateStatement, item);
        // Returns the number of rows changed; 0 means that no row has this PageMapId.
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (this.updateStatement != null) {
            this.updateStatement.close();
            this.updateStatement = null;
        }
    }

    /**
     * Each positive filter field adds one equality test, and zero or negative values leave that
     * column unfiltered. For example, changed = 5 and total = 12 give a.PageId = 5 and a.PageMapId
     * = 12, which buildWhere then combines. A null filter gives an empty string.
     */
    public String buildWhereClause(PageStats filter) {
        String baseSql = "";

        if (filter != null) {
            ArrayList<String> where = new ArrayList<String>();

            if (filter.changed > 0)
                where.add(String.format("a.PageId = %d", filter.changed));
            if (filter.skipped > 0)
                where.add(String.format("a.NextPageId = %d", filter.skipped));
            if (filter.total > 0)
                where.add(String.format("a.PageMapId = %d", filter.total));

            baseSql = buildWhere(filter, where);
        }

        return baseSql;
    }

    /**
     * SELECT
     */
    public AreaRecordList findAll(PageStats filter) {
        return queryPageMaps(filter, this.defaultOrder);
    }

    public AreaRecordList queryPageMaps(PageStats filter, String orderBy) {
        // When customSelect is empty the base query is SELECT a.* FROM prm_PageMap a. An empty
        // orderBy is set to null so that no ORDER BY is appended.
        String baseSql = !TextUtil.isEmpty(customSelect) ? customSelect :
                String.format("SELECT a.* FROM %s a", this.tableName);

        String whereSql = buildWhereClause(filter);

        if (TextUtil.isEmpty(orderBy)) {
            orderBy = null;
        }

        String sql = String.format("%s%s%s", baseSql,
                !TextUtil.isEmpty(whereSql) ? String.format(" WHERE %s", whereSql) : "",
                !TextUtil.isEmpty(orderBy) ? String.format(" ORDER BY %s", orderBy) : "");

        AreaRecordList result = new AreaRecordList();
        fillPageMaps(result, sql);
        return result;
    }

    public void fillPageMaps(AreaRecordList pageMaps, String sql) {
        Cursor cursor = rawQuery(sql);

        try {
            // The getCount check covers an empty result. The finally block closes the cursor even
            // if readPageMap throws, and onLoaded runs only after the cursor is closed.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    AreaRecord item = readPageMap(cursor);
                    pageMaps.add(item);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        onLoaded(pageMaps);
    }

    public void bindInsertValues(SQLiteStatement stmt, AreaRecord item) {
        // Parameters follow the INSERT column order: status is PageId, name is Value (NULL when
        // empty), level is NextPageId, then the dates, then serverId as PageMapId.
        stmt.bindLong(1, item.status);
        if (TextUtil.isEmpty(item.name)) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, item.name);
        }
        stmt.bindLong(3, item.level);
        stmt.bindString(4, TextUtil.formatDate(item.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is always the time at binding, never a value carried by the record.
        stmt.bindString(5, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", "")); // ModiTime
        stmt.bindString(6, TextUtil.formatDate(item.endDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(7, item.serverId);
    }

    public void bindUpdateValues(SQLiteStatement stmt, AreaRecord item) {
        // This uses the same order as bindInsertValues, which works because the UPDATE sets the
        // same six columns and ends with PageMapId in its WHERE.
        stmt.bindLong(1, item.status);
        if (TextUtil.isEmpty(item.name)) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, item.name);
        }
        stmt.bindLong(3, item.level);
        stmt.bindString(4, TextUtil.formatDate(item.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(5, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", "")); // ModiTime
        stmt.bindString(6, TextUtil.formatDate(item.endDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(7, item.serverId);
    }

    public AreaRecord readPageMap(Cursor cursor) {
        AreaRecord item = new AreaRecord();

        int columnIndex = cursor.getColumnIndex("PageId");
        // A column is read only if the result has it and it is not NULL, so any other column
        // leaves the record's default.
        if (columnIndex > -1 && !cursor.isNull(columnIndex))
            item.status = cursor.getInt(columnIndex);

        columnIndex = cursor.getColumnIndex("Value");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) {
            item.name = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("NextPageId");
        if (columnIndex > -1 && !cursor.isNull(columnIndex))
            item.level = cursor.getInt(columnIndex);

        columnIndex = cursor.getColumnIndex("RegTime");
        if (columnIndex > -1 && !cursor.isNull(columnIndex))
            item.startDate = TextUtil.parseDate(cursor.getString(columnIndex), "yyyy-MM-dd'T'HH:mm:ss");

        columnIndex = cursor.getColumnIndex("ModiTime");
        if (columnIndex > -1 && !cursor.isNull(columnIndex))
            TextUtil.parseDate(cursor.getString(columnIndex), "yyyy-MM-dd'T'HH:mm:ss");

        columnIndex = cursor.getColumnIndex("ServerTime");
        if (columnIndex > -1 && !cursor.isNull(columnIndex))
            item.endDate = TextUtil.parseDate(cursor.getString(columnIndex), "yyyy-MM-dd'T'HH:mm:ss");

        columnIndex = cursor.getColumnIndex("PageMapId");
        if (columnIndex > -1 && !cursor.isNull(columnIndex))
            item.serverId = cursor.getInt(columnIndex);

        // Value holds "x, y, width, height"; the rectangle keeps right and bottom
        item.bounds = new RectF();
        if (!TextUtil.isEmpty(item.name)) {
            // Char 160 is the non-breaking space. It is turned into a plain space, and all spaces
            // are removed before splitting, so "10, 20, 30, 40" gives left 10, top 20, right 40
            // and bottom 60. Any other part count leaves an empty RectF, and a non-numeric part
            // makes Float.valueOf throw.
            String[] per = item.name.replace((char) 160, ' ').replace(" ", "").split(",");
            if (per.length == 4) {
                item.bounds = new RectF(Float.valueOf(per[0]), Float.valueOf(per[1]), Float.valueOf(per[2]) + Float.valueOf(per[0]),
                        Float.valueOf(per[3]) + Float.valueOf(per[1]));
            }
        }

        if (!item.isEnabled()) {
            return null;
        }

        return item;
    }
}
