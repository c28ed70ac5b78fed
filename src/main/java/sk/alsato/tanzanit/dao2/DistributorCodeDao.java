/*
 * Reads and writes rows of reg_DistributorCode as DistributorCode records. Queries start from
 * customSelect, which joins the distributor row, the register row and the register's address and
 * city. To that they add the WHERE text from buildWhereClause, an ORDER BY and a LIMIT of
 * pageSize, and they fill a ContractList2 through fillList and readRow. findDistinctDistributors
 * and findAvailable build lists from a Reminder2 plan; when its interval is positive they pass the
 * list to removeUnavailable, which queries CampaignDao once per distributor and drops distributors
 * with no result. Inserts and updates reuse statements compiled on first use until the close
 * methods run.
 */
package sk.alsato.tanzanit.dao2;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.campaign.CampaignDao;
import sk.alsato.tanzanit.activity.ActivityNote;
import sk.alsato.tanzanit.records.ContractComparator;
import sk.alsato.tanzanit.records.ContractList2;
import sk.alsato.tanzanit.records.DistributorCode;
import sk.alsato.tanzanit.records.Document;
import sk.alsato.tanzanit.records.Rating;
import sk.alsato.tanzanit.records.Reminder2;

public class DistributorCodeDao extends TableDao {

    public DistributorCodeDao() {
        this(null);
    }

    // Called after a query has filled the list.
    public void afterQuery(ContractList2 resultList) {

    }

    /**
     * The first %s gets the table name and the other two get 1 and 4, so the address subquery
     * reads where ra.TypeId = 1 and ad.State not in (1, 4). The INNER JOINs drop codes whose
     * distributor or register row is missing. The LEFT OUTER JOINs keep codes that have no
     * matching address and leave the street and city columns NULL.
     */
    public DistributorCodeDao(TanzanitDatabase database) {
        super.setDatabase(database);
        this.tableName = "reg_DistributorCode";
        this.customSelect = String.format("SELECT " +
                "a.*,    " +
                "d.Name AS DistributorName,    " +
                "r.Name AS RegisterName,    " +
                "ad2.Street AS RegisterStreet, ad2.StreetNumber AS RegisterStreetNumber,    " +
                "clCi2.Name AS RegisterCityName " +
                "FROM %s a " +
                "INNER JOIN reg_Register d ON d.RegisterId = a.DistributorId " +
                "INNER JOIN reg_Register r ON r.RegisterId = a.RegisterId " +
                "LEFT OUTER JOIN (" +
                "                  select ra.RegisterId, ad.AddressId " +
                "                  from reg_RegisterAddress ra " +
                "                  inner join reg_Address ad on ad.AddressId = ra.AddressId " +
                "                  where ra.TypeId = 1 and ad.State not in (%s, %s)" +
                "                ) ra ON ra.RegisterId = a.RegisterId " +
                "LEFT OUTER JOIN reg_Address ad2 ON ad2.AddressId = ra.AddressId " +
                "LEFT OUTER JOIN cl_City clCi2 ON clCi2.CodeId = ad2.CityId", "reg_DistributorCode", 1, 4);
        this.defaultOrder = "d.Name";
        // Every queryWithOrder call gets LIMIT 500, including the lookups made by findFirst and
        // findById.
        this.pageSize = 500;
    }

    /**
     * Compiled once and reused. bindValues fills the eleven parameters in the order of this column
     * list, with DistributorCodeId last. Returns the new row id.
     */
    public long insertRecord(DistributorCode record) {
        if (this.insertStatement == null) {
            String sql = "INSERT INTO " + this.tableName + " (DistributorId,RegisterId,StockId,CodeSend,CodeShow,CodeSee,RegTime,ModiTime,State,ServerTime,DistributorCodeId) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            this.insertStatement = this.database.getDatabase().compileStatement(sql);
        }
        this.insertStatement.clearBindings();
        this.bindValues(this.insertStatement, record);
        return this.insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (this.insertStatement != null) {
            this.insertStatement.close();
            this.insertStatement = null;
        }
    }

    /**
     * Binds through bindUpdateValues. The eleventh parameter, record.id, fills WHERE
     * DistributorCodeId=?, and the return value is the number of rows changed.
     */
    public int updateRecord(DistributorCode record) {
        if (this.updateStatement == null) {
            String sql = "UPDATE " + this.tableName + " SET DistributorId=?,RegisterId=?,StockId=?,CodeSend=?,CodeShow=?,CodeSee=?,RegTime=?,ModiTime=?,State=?,ServerTime=? WHERE DistributorCodeId=?";
            this.updateStatement = this.database.getDatabase().compileStatement(sql);
        }
        this.updateStatement.clearBindings();
        this.bindUpdateValues(this.updateStatement, record);
        return this.updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (this.updateStatement != null) {
            this.updateStatement.close();
            this.updateStatement = null;
        }
    }

    /**
     * score filters DistributorId and votes filters RegisterId on any non-zero value, while rank
     * filters StockId and id filters DistributorCodeId only when positive. threshold filters State
     * at 0 or above, so a filter needs a negative threshold to leave State open. reason is
     * lower-cased, stripped of accents, wrapped in % and quoted by sqlEscapeString before it is
     * matched against CodeShow.
     */
    public String buildWhereClause(Rating filter) {
        String where = "";
        if (filter != null) {
            ArrayList<String> whereList = new ArrayList<>();
            if (filter.score != 0) {
                whereList.add(String.format("a.DistributorId = %d", filter.score));
            }
            if (filter.votes != 0) {
                whereList.add(String.format("a.RegisterId = %d", filter.votes));
            }
            if (filter.rank > 0) {
                whereList.add(String.format("a.StockId = %d", filter.rank));
            }
            if (filter.threshold >= 0) {
                whereList.add(String.format("a.State = %d", filter.threshold));
            }
            if (filter.id > 0) {
                whereList.add(String.format("a.DistributorCodeId = %d", filter.id));
            }
            if (!TextUtil.isEmpty(filter.reason)) {
                whereList.add(String.format("a.CodeShow LIKE %s", DatabaseUtils.sqlEscapeString("%" + TextUtil.stripAccentsLower(filter.reason) + "%")));
            }
            where = buildWhere(filter, whereList);
        }
        return where;
    }

    /**
     * defaultOrder d.Name depends on the d alias that customSelect declares.
     */
    public ContractList2 queryByFilter(Rating filter) {
        return queryWithOrder(filter, this.defaultOrder);
    }

    /**
     * Built like the plain DAO query, with a LIMIT added at the end. With order d.Name and
     * pageSize 500 the tail reads " ORDER BY d.Name LIMIT 500". An empty order adds no ORDER BY at
     * all.
     */
    public ContractList2 queryWithOrder(Rating filter, String order) {
        String baseSql = !TextUtil.isEmpty(this.customSelect) ? this.customSelect : String.format("SELECT a.* FROM %s a", new Object[]{this.tableName});
        String where = buildWhereClause(filter);
        if (TextUtil.isEmpty(order)) {
            order = null;
        }
        String sql = String.format("%s%s%s%s", new Object[]{baseSql, !TextUtil.isEmpty(where) ? String.format(" WHERE %s", new Object[]{where}) : "", !TextUtil.isEmpty(order) ? String.format(" ORDER BY %s", new Object[]{order}) : "", this.pageSize > 0 ? String.format(" LIMIT %d", new Object[]{Integer.valueOf(this.pageSize)}) : ""});
        ContractList2 result = new ContractList2();
        fillList(result, sql);
        return result;
    }

    /**
     * An id of 0 or less adds no id condition, so the first row of the wider query is returned
     * instead of null.
     */
    public DistributorCode findById(int id) {
        Rating f = new Rating();
        f.id = id;
        return findFirst(f);
    }

    /**
     * The query runs without ORDER BY; returns null when the list is empty.
     */
    public DistributorCode findFirst(Rating filter) {
        ContractList2 res = queryWithOrder(filter, null);
        return res.size() > 0 ? res.get(0) : null;
    }

    /**
     * The cursor is closed in finally, and afterQuery runs only after a normal pass. A row that
     * fails isValid is added as a null entry.
     */
    public void fillList(ContractList2 resultList, String sql) {
        Cursor c = rawQuery(sql);
        try {
            int n = c.getCount();
            if (n > 0 && c.moveToFirst()) {
                do {
                    resultList.add(readRow(c));
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }
        afterQuery(resultList);
    }

    /**
     * Empty code strings are stored as NULL. Index 8, ModiTime, takes the current time, and index
     * 11, record.id, supplies DistributorCodeId.
     */
    public void bindValues(SQLiteStatement stmt, DistributorCode record) {
        stmt.bindLong(1, (long) record.distributorId);
        stmt.bindLong(2, (long) record.registerId);
        stmt.bindLong(3, (long) record.stockId);
        if (TextUtil.isEmpty(record.codeSend)) {
            stmt.bindNull(4);
        } else {
            stmt.bindString(4, record.codeSend);
        }
        if (TextUtil.isEmpty(record.codeShow)) {
            stmt.bindNull(5);
        } else {
            stmt.bindString(5, record.codeShow);
        }
        if (TextUtil.isEmpty(record.codeSee)) {
            stmt.bindNull(6);
        } else {
            stmt.bindString(6, record.codeSee);
        }
        stmt.bindString(7, TextUtil.formatDate(record.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(8, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(9, (long) record.state);
        stmt.bindString(10, TextUtil.formatDate(record.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(11, (long) record.id);
    }

    /**
     * Uses the same order as bindValues, so the UPDATE's WHERE DistributorCodeId=? receives
     * record.id from index 11.
     */
    public void bindUpdateValues(SQLiteStatement stmt, DistributorCode record) {
        stmt.bindLong(1, (long) record.distributorId);
        stmt.bindLong(2, (long) record.registerId);
        stmt.bindLong(3, (long) record.stockId);
        if (TextUtil.isEmpty(record.codeSend)) {
            stmt.bindNull(4);
        } else {
            stmt.bindString(4, record.codeSend);
        }
        if (TextUtil.isEmpty(record.codeShow)) {
            stmt.bindNull(5);
        } else {
            stmt.bindString(5, record.codeShow);
        }
        if (TextUtil.isEmpty(record.codeSee)) {
            stmt.bindNull(6);
        } else {
            stmt.bindString(6, record.codeSee);
        }
        stmt.bindString(7, TextUtil.formatDate(record.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(8, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(9, (long) record.state);
        stmt.bindString(10, TextUtil.formatDate(record.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(11, (long) record.id);
    }

    /**
     * Returns one row per distinct DistributorId, StockId and distributor name for the register in
     * plan.kind, with code state 0 and a distributor state other than 1 or 4. For kind 7 the
     * condition reads where a.RegisterId = 7 and a.State = 0 and d.State not in (1, 4). This SQL
     * skips customSelect and the LIMIT, so readRow leaves the register and address fields unset.
     */
    public ContractList2 findDistinctDistributors(Reminder2 plan) {
        String sql = String.format(" select distinct" +
                "         a.DistributorId, a.StockId," +
                "         d.Name AS DistributorName" +
                "    from reg_DistributorCode a" +
                "    inner join reg_Register d on d.RegisterId = a.DistributorId" +
                "    where a.RegisterId = %s and a.State = %s and d.State not in (%s, %s)", new Object[]{Integer.valueOf(plan.kind), Integer.valueOf(0), Integer.valueOf(1), Integer.valueOf(4)});
        ContractList2 result = new ContractList2();
        fillList(result, sql);
        if (plan.interval > 0) {
            removeUnavailable(result, plan);
        }
        // The sort runs after removeUnavailable, so only the codes that remain are ordered.
        Collections.sort(result, new ContractComparator());
        return result;
    }

    // Drops the codes of every distributor for which the campaign lookup returns nothing.
    public void removeUnavailable(ContractList2 codes, Reminder2 plan) {
        // Nothing happens for a null or empty list, a zero kind or an interval of 0 or less.
        if (codes != null && codes.size() > 0 && plan.kind != 0 && plan.interval > 0) {
            // Each distributor id is collected once, in first-seen order, so CampaignDao is
            // queried once per distributor.
            ArrayList<Integer> distributorIDs = new ArrayList<>();
            Iterator<DistributorCode> it = codes.iterator();
            while (it.hasNext()) {
                int id = it.next().distributorId;
                if (distributorIDs.indexOf(Integer.valueOf(id)) == -1) {
                    distributorIDs.add(Integer.valueOf(id));
                }
            }
            CampaignDao campaignDao = new CampaignDao();
            // One ActivityNote serves every lookup. Its plan fields are copied once, and only
            // flags, which carries the distributor id, changes between calls.
            ActivityNote f = new ActivityNote();
            f.score = plan.kind;
            f.kind = plan.repeat;
            f.rank = plan.interval;
            f.created = plan.dueDate;
            f.tier = plan.status;
            for (int i = 0; i < distributorIDs.size(); i++) {
                f.flags = distributorIDs.get(i).intValue();
                // When the lookup is empty, every code of that distributor is removed from the
                // list.
                if (campaignDao.listForUser(f).size() == 0) {
                    int j = 0;
                    while (j < codes.size()) {
                        if (codes.getOrNull(j).distributorId == f.flags) {
                            codes.remove(j);
                            // Moving j back after the removal makes the following j++ land on the
                            // element that shifted into slot j. For example, with ids 3,3,5 and
                            // flags 3, both 3s are removed and 5 stays.
                            j--;
                        }
                        j++;
                    }
                }
            }
        }
    }

    /**
     * A missing or NULL column leaves its field at the default. The names and address parts come
     * only from customSelect queries. The address Document is always created, so it is non-null
     * even when the LEFT JOINs found nothing. Street goes to number, street number to issuer and
     * city name to city. Returns null when isValid fails.
     */
    public DistributorCode readRow(Cursor c) {
        DistributorCode r = new DistributorCode();
        int idx = c.getColumnIndex("DistributorId");
        if (idx > -1 && !c.isNull(idx)) {
            r.distributorId = c.getInt(idx);
        }
        idx = c.getColumnIndex("RegisterId");
        if (idx > -1 && !c.isNull(idx)) {
            r.registerId = c.getInt(idx);
        }
        idx = c.getColumnIndex("StockId");
        if (idx > -1 && !c.isNull(idx)) {
            r.stockId = c.getInt(idx);
        }
        idx = c.getColumnIndex("CodeSend");
        if (idx > -1 && !c.isNull(idx)) {
            r.codeSend = c.getString(idx);
        }
        idx = c.getColumnIndex("CodeShow");
        if (idx > -1 && !c.isNull(idx)) {
            r.codeShow = c.getString(idx);
        }
        idx = c.getColumnIndex("CodeSee");
        if (idx > -1 && !c.isNull(idx)) {
            r.codeSee = c.getString(idx);
        }
        idx = c.getColumnIndex("RegTime");
        if (idx > -1 && !c.isNull(idx)) {
            r.regTime = TextUtil.parseDate(c.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
        }
        idx = c.getColumnIndex("ModiTime");
        if (idx > -1 && !c.isNull(idx)) {
            TextUtil.parseDate(c.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
        }
        idx = c.getColumnIndex("State");
        if (idx > -1 && !c.isNull(idx)) {
            r.state = c.getInt(idx);
        }
        idx = c.getColumnIndex("ServerTime");
        if (idx > -1 && !c.isNull(idx)) {
            r.serverTime = TextUtil.parseDate(c.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
        }
        idx = c.getColumnIndex("DistributorCodeId");
        if (idx > -1 && !c.isNull(idx)) {
            r.id = c.getInt(idx);
        }
        idx = c.getColumnIndex("DistributorName");
        if (idx > -1 && !c.isNull(idx)) {
            r.distributorName = c.getString(idx);
        }
        idx = c.getColumnIndex("RegisterName");
        if (idx > -1 && !c.isNull(idx)) {
            r.registerName = c.getString(idx);
        }
        r.address = new Document();
        idx = c.getColumnIndex("RegisterStreet");
        if (idx > -1 && !c.isNull(idx)) {
            r.address.number = c.getString(idx);
        }
        idx = c.getColumnIndex("RegisterStreetNumber");
        if (idx > -1 && !c.isNull(idx)) {
            r.address.issuer = c.getString(idx);
        }
        idx = c.getColumnIndex("RegisterCityName");
        if (idx > -1 && !c.isNull(idx)) {
            r.address.city = c.getString(idx);
        }
        return r.isValid() ? r : null;
    }

    /**
     * plan.id filters DistributorId, plan.kind filters RegisterId and plan.message filters the
     * CodeShow text. The list is ordered by d.Name and cut to pageSize before removeUnavailable
     * runs, so the removal can leave fewer rows than the limit.
     */
    public ContractList2 findAvailable(Reminder2 plan) {
        Rating f = new Rating();
        f.score = plan.id;
        f.votes = plan.kind;
        f.reason = plan.message;
        // The extra state conditions go in through the filter's subtitle. They use the d and r
        // aliases from customSelect.
        f.subtitle = String.format("a.State != %s AND d.State != %s AND r.State != %s", new Object[]{Integer.valueOf(1), Integer.valueOf(1), Integer.valueOf(1)});
        ContractList2 result = queryByFilter(f);
        if (plan.interval > 0) {
            removeUnavailable(result, plan);
        }
        return result;
    }
}
