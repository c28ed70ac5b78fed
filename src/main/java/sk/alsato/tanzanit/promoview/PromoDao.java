/*
 * Persists TagRecord promos in prm_Promo and reads them back with details from related tables.
 * Every read ends in fillPromos, which maps rows through readPromo, drops rejected ones and then
 * calls onLoaded. When rowCount is 1, that hook loads each promo's pages and next steps through
 * PromoPageDao and PromoNextStepDao. queryPromos serves filter lookups, and findForUser builds its
 * own query limited to promos a user reaches through sale lines.
 */
package sk.alsato.tanzanit.promoview;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.CursorUtil;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model5.LabelRecord;
import sk.alsato.tanzanit.model5.PageInfo;
import sk.alsato.tanzanit.model5.SearchHistory;
import sk.alsato.tanzanit.model5.SummaryCounts;
import sk.alsato.tanzanit.model5.TagRecord;
import sk.alsato.tanzanit.model5.TagRecordList;

public class PromoDao extends TableDao {
    public PromoDao() {
        this(null);
    }

    public PromoDao(TanzanitDatabase database) {
        super.setDatabase(database);

        this.tableName = "prm_Promo";
        // The default SELECT attaches the master page (Master = 1) and its file data through LEFT
        // OUTER JOINs, so a promo without one still appears, with NULL in MasterFileDataId and
        // MasterExtension. If that page has several prm_PageFileData rows, the promo appears once
        // for each row.
        this.customSelect = String.format(
                "         SELECT a.*,         " +
                        "fd.FileDataId AS MasterFileDataId, fd.Extension AS MasterExtension         " +
                        "FROM %s a     " +
                        "LEFT OUTER JOIN prm_Page pg ON pg.PromoId = a.PromoId AND pg.Master = 1     " +
                        "LEFT OUTER JOIN prm_PageFileData fd ON fd.PageId = pg.PageId",
                this.tableName);
        this.defaultOrder = "a.Name"; // ORDER BY
    }

    public void onLoaded(TagRecordList team) {
        // Details load only when rowCount is 1, at a cost of two extra queries per promo. The page
        // DAO also gets rowCount 1 before its lookups.
        if (rowCount == 1) {
            PromoPageDao promoPageDao = new PromoPageDao();
            promoPageDao.rowCount = 1;
            PromoNextStepDao promoNextStepDao = new PromoNextStepDao();

            for (TagRecord promo : team) {
                PageInfo pageFilter = new PageInfo();
                // The promo's serverId is its PromoId, and it is used as both the page filter and
                // the next-step filter.
                pageFilter.changed = promo.serverId;
                promo.device = promoPageDao.findAll(pageFilter);

                SummaryCounts nextStepFilter = new SummaryCounts();
                nextStepFilter.total = promo.serverId;
                promo.schedule = promoNextStepDao.findAll(nextStepFilter);
            }
        }
    }

    /**
     * INSERT
     */
    public long insertPromo(TagRecord item) {
        if (this.insertStatement == null) {
            // PromoId comes last, so parameter 7 is the key in both this INSERT and the UPDATE
            // below.
            String sql = "INSERT INTO " + this.tableName + " (Name,RegTime,ModiTime,State,ServerTime,NameASCII,PromoId)" +
                    " VALUES (?,?,?,?,?,?,?)";
            this.insertStatement = database.getDatabase().compileStatement(sql);
        }

        insertStatement.clearBindings();
        bindInsertValues(insertStatement, item);
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (this.insertStatement != null)
            this.insertStatement.close();
    }

    /**
     * UPDATE
     */
    public int updatePromo(TagRecord item) {
        if (this.updateStatement == null) {
            String sql = "UPDATE " + this.tableName + " SET Name=?,RegTime=?,ModiTime=?,State=?,ServerTime=?,NameASCII=?" +
                    " WHERE PromoId=?";
            this.updateStatement = database.getDatabase().compileStatement(sql);
        }

        updateStatement.clearBindings();
        bindUpdateValues(updateStatement, item);
        // Returns how many rows changed; 0 means that no promo has this PromoId.
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (this.updateStatement != null)
            this.updateStatement.close();
    }

    /**
     * Non-empty text becomes a substring LIKE on NameASCII, a limit of 0 or more filters State,
     * and a non-zero pageSize filters PromoId. With unaccented text "ab'c" and limit 0, the list
     * holds a.NameASCII LIKE '%ab''c%' and a.State = 0. The doubled %% in the format string yields
     * a single %.
     */
    public String buildWhereClause(SearchHistory filter) {
        String baseSql = "";

        if (filter != null) {
            ArrayList<String> where = new ArrayList<String>();

            if (!TextUtil.isEmpty(filter.text))
                where.add(String.format("a.NameASCII LIKE '%%%s%%'", escapeSql(TextUtil.stripAccents(filter.text))));
            if (filter.limit >= 0)
                where.add(String.format("a.State = %d", filter.limit));
            if (filter.pageSize != 0)
                where.add(String.format("a.PromoId = %d", filter.pageSize));

            baseSql = buildWhere(filter, where);
        }

        return baseSql;
    }

    public TagRecordList queryPromos(SearchHistory filter, String orderBy) {
        // customSelect is set in the constructor, so the joined SELECT is used; the table-only
        // SELECT applies only if customSelect is empty.
        String baseSql = !TextUtil.isEmpty(customSelect) ? customSelect :
                String.format("SELECT a.* FROM %s a", this.tableName);

        String whereSql = buildWhereClause(filter);

        if (TextUtil.isEmpty(orderBy)) {
            orderBy = null;
        }

        String sql = String.format("%s%s%s", baseSql,
                !TextUtil.isEmpty(whereSql) ? String.format(" WHERE %s", whereSql) : "",
                !TextUtil.isEmpty(orderBy) ? String.format(" ORDER BY %s", orderBy) : "");

        TagRecordList result = new TagRecordList();
        fillPromos(result, sql);
        return result;
    }

    public TagRecord findById(int id) {
        SearchHistory filter = new SearchHistory();
        filter.pageSize = id;
        return findFirst(filter);
    }

    public TagRecord findFirst(SearchHistory filter) {
        // No ORDER BY is passed, so "first" follows SQLite's result order. An empty result gives
        // null.
        ArrayList<TagRecord> list = queryPromos(filter, null);

        if (list.size() > 0) {
            return list.get(0);
        }

        return null;
    }

    public void fillPromos(TagRecordList promos, String sql) {
        Cursor cursor = rawQuery(sql);

        try {
            // Null results from readPromo are skipped. The cursor is closed before onLoaded runs,
            // so onLoaded's own queries start after it is released.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    TagRecord item = readPromo(cursor);
                    if (item != null)
                        promos.add(item);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        onLoaded(promos);
    }

    public void bindInsertValues(SQLiteStatement stmt, TagRecord item) {
        // Parameters follow the INSERT column list. Name binds NULL when empty, State comes from
        // level, ModiTime is the bind time, and parameter 6 stores the accent-stripped name that
        // text searches match against (an empty string when the name is empty).
        if (TextUtil.isEmpty(item.name)) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, item.name);
        }
        stmt.bindString(2, TextUtil.formatDate(item.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", "")); // ModiTime
        stmt.bindLong(4, item.level);
        stmt.bindString(5, TextUtil.formatDate(item.endDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        String s = TextUtil.isEmpty(item.name) ? "" : TextUtil.stripAccents(item.name);
        stmt.bindString(6, s);
        stmt.bindLong(7, item.serverId);
    }

    public void bindUpdateValues(SQLiteStatement stmt, TagRecord item) {
        // This matches bindInsertValues index for index, so the UPDATE's SET list and its WHERE
        // key line up.
        if (TextUtil.isEmpty(item.name)) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, item.name);
        }
        stmt.bindString(2, TextUtil.formatDate(item.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", "")); // ModiTime
        stmt.bindLong(4, item.level);
        stmt.bindString(5, TextUtil.formatDate(item.endDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        String s = TextUtil.isEmpty(item.name) ? "" : TextUtil.stripAccents(item.name);
        stmt.bindString(6, s);
        stmt.bindLong(7, item.serverId);
    }

    public TagRecord readPromo(Cursor cursor) {
        TagRecord item = new TagRecord();

        // Absent or NULL columns leave the record's defaults.
        int columnIndex = cursor.getColumnIndex("Name");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) {
            item.name = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("RegTime");
        if (columnIndex > -1 && !cursor.isNull(columnIndex))
            item.startDate = TextUtil.parseDate(cursor.getString(columnIndex), "yyyy-MM-dd'T'HH:mm:ss");

        columnIndex = cursor.getColumnIndex("ModiTime");
        if (columnIndex > -1 && !cursor.isNull(columnIndex))
            TextUtil.parseDate(cursor.getString(columnIndex), "yyyy-MM-dd'T'HH:mm:ss");

        columnIndex = cursor.getColumnIndex("State");
        if (columnIndex > -1 && !cursor.isNull(columnIndex))
            item.level = cursor.getInt(columnIndex);

        columnIndex = cursor.getColumnIndex("ServerTime");
        if (columnIndex > -1 && !cursor.isNull(columnIndex))
            item.endDate = TextUtil.parseDate(cursor.getString(columnIndex), "yyyy-MM-dd'T'HH:mm:ss");

        columnIndex = cursor.getColumnIndex("PromoId");
        if (columnIndex > -1 && !cursor.isNull(columnIndex))
            item.serverId = cursor.getInt(columnIndex);

        // These come from the join aliases; 0 and "" are the fallbacks passed to CursorUtil for a
        // promo without master file data.
        item.status = CursorUtil.getIntOrDefault(cursor, "MasterFileDataId", 0);
        item.code = CursorUtil.getStringOrDefault(cursor, "MasterExtension", "");

        // A promo for which isEnabled() is false comes back as null, and fillPromos skips it.
        if (!item.isEnabled()) {
            return null;
        }

        return item;
    }


    /**
     * SELECT of active promos assigned to the user's sale lines or to no sale line at all
     */
    public TagRecordList findForUser(LabelRecord filter) {
        ArrayList<String> where = new ArrayList<>();
        ArrayList<String> joinId = new ArrayList<>();
        String where1 = "";

        // The search text goes through stripAccentsLower and escapeSql. State = 0 is always added,
        // so the list passed to buildWhere is never empty.
        if (!TextUtil.isEmpty(filter.text))
            where.add(String.format("a.NameASCII LIKE '%%%s%%'", escapeSql(TextUtil.stripAccentsLower(filter.text))));
        where.add(String.format("a.State = %s", Integer.valueOf(0)));

        where1 = buildWhere(filter, where);

        // The query repeats the master-page joins. It then keeps a promo if sl_Promo links its
        // PromoId to a sale line of any position assigned to the user in filter.color, or if
        // sl_Promo has no row for that promo at all. Results are ordered by name.
        String sql = String.format(
                "SELECT a.*,    fd.FileDataId AS MasterFileDataId, fd.Extension AS MasterExtension  " +
                        "FROM prm_Promo a  " +
                        "LEFT OUTER JOIN prm_Page pg ON pg.PromoId = a.PromoId AND pg.Master = 1  " +
                        "LEFT OUTER JOIN prm_PageFileData fd ON fd.PageId = pg.PageId  " +
                        "%s  %s    AND (a.PromoId IN (                       " +
                        "SELECT m.PromoId                         " +
                        "FROM (                               SELECT p.SaleLineId                                 " +
                        "FROM sl_Position p                                 " +
                        "INNER JOIN sl_PositionUser pu ON pu.PositionId = p.PositionId                                 " +
                        "WHERE pu.UserId = %s                              ) p                         " +
                        "INNER JOIN sl_Promo m ON m.SaleLineId = p.SaleLineId                      )         " +
                        "OR NOT EXISTS (SELECT 1 FROM sl_Promo sm WHERE sm.PromoId = a.PromoId))  " +
                        "ORDER BY a.Name ", TextUtils.join(" ", joinId), !TextUtil.isEmpty(where1) ? String.format(" WHERE %s", where1) : "", filter.color);

        TagRecordList toReturn = new TagRecordList();
        fillPromos(toReturn, sql);
        return toReturn;
    }

    /**
     * Doubles single quotes so the text can stand inside an SQL string literal.
     */
    private static String escapeSql(String text) {
        // For example, it's becomes it''s, and null stays null.
        return text == null ? null : text.replace("'", "''");
    }
}
