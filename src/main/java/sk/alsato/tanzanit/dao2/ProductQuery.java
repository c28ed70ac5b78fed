/*
 * Loads products of plans valid today as PlanSale items from the local database. The constructor
 * builds a fixed SELECT that joins products through brand and group to matching plan rows and to
 * today's price. findByFilter and findOrdered append a WHERE built from the filter and an ORDER
 * BY, then fillList runs the query, maps each row with readProduct and calls the afterLoad hook.
 * The date key is computed once per instance, so an instance kept past midnight still filters on
 * the day it was created.
 */
package sk.alsato.tanzanit.dao2;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.records.Metrics;
import sk.alsato.tanzanit.records.PlanSale;
import sk.alsato.tanzanit.records.PlanSaleList;

/**
 * query na vyber produktov
 *
 */
public class ProductQuery extends TableDao {

    public ProductQuery() {
        // Builds the query without a database: setDatabase receives null.
        this(null);
    }

    public ProductQuery(TanzanitDatabase db) {

        super.setDatabase(db);

        // setup
        long idx = TextUtil.toDateKey(new Date());

        // The same today key fills all four placeholders. A plan row must cover today for the
        // product to appear, but the price join is outer, so a product with no price valid today
        // still appears with a NULL Price. A product comes back once per matching plan row and
        // valid price row.
        customSelect = String.format("SELECT p.*," +
            "   rp.GroupId, rp.BrandId," +
            "   pp.Price " +
            " FROM pr_Product p " +
            " INNER JOIN cpr_BrandProduct bp" + // produkty zaradene v skupinach produktov
            " ON bp.ProductId = p.ProductId " +
            " INNER JOIN cpr_Brand pb" + // skupiny produktov
            " ON pb.BrandId = bp.BrandId " +
            " INNER JOIN cpr_Group pg" +
            " ON pg.GroupId = pb.GroupId " +
            " INNER JOIN creg_RegisterPlan rp" + // groupId + brandId cielovej skupiny
            " ON rp.GroupId = pg.GroupId AND rp.BrandId = pb.BrandId " +
            " INNER JOIN creg_Plan rrp" +
            " ON rrp.PlanId = rp.PlanId" +
            " AND rrp.ValidFromNUM <= '%s' AND rrp.ValidToNUM >= '%s' " + // plan platny k dnesnemu dnu
            " LEFT OUTER JOIN cpr_ProductPrice pp" +
            " ON pp.ProductId = p.ProductId" +
            " AND pp.ValidFromNUM <= '%s' AND pp.ValidToNUM >= '%s'",
            idx, idx, idx, idx);

        // Sorts by group, then brand, then product name, matching the grouping that readProduct
        // copies into group and rank.
        defaultOrder = "rp.GroupId, rp.BrandId, p.Name";
    }

    public PlanSaleList findByFilter(Metrics filter) {
        return findOrdered(filter, defaultOrder);
    }

    public PlanSaleList findOrdered(Metrics filter, String order) {
        // The constructors here always set customSelect, so the generic SELECT over tableName is
        // reached only if it is emptied afterwards.
        String sql = !TextUtil.isEmpty(customSelect) ? customSelect :
                String.format("SELECT a.* FROM %s a", tableName);

        // where
        String where = buildWhere(filter);
        sql += !TextUtil.isEmpty(where) ? " WHERE " + where : "";

        // order
        if (TextUtil.isEmpty(order)) order = null;
        sql += !TextUtil.isEmpty(order) ? " ORDER BY " + order : "";

        PlanSaleList list = new PlanSaleList();
        fillList(list, sql);

        return list;
    }

    public void fillList(PlanSaleList list, String sql) {
        Cursor cursor = rawQuery(sql);

        // The cursor is closed in finally even if readProduct throws, and afterLoad then runs only
        // after a read that did not throw.
        try {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) do {
                    list.add(readProduct(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        // po nacitani
        afterLoad(list);
    }

    public PlanSale readProduct(Cursor c) {
        PlanSale item = new PlanSale();

        // indexy stlpcov
        int cid;

        // A missing column (index -1) or an SQL NULL leaves the field at its default. ProductId
        // fills both key and id, and GroupId, BrandId and Name likewise each fill two fields.
        cid = c.getColumnIndex("ProductId");
        if (cid > -1 && !c.isNull(cid)) item.key = item.id = c.getInt(cid);

        cid = c.getColumnIndex("GroupId");
        if (cid > -1 && !c.isNull(cid)) item.group = item.code = c.getInt(cid);

        cid = c.getColumnIndex("BrandId");
        if (cid > -1 && !c.isNull(cid)) item.rank = item.subcode = c.getInt(cid);

        cid = c.getColumnIndex("Name");
        if (cid > -1 && !c.isNull(cid)) item.name = item.title = c.getString(cid);

        cid = c.getColumnIndex("Price");
        // Price comes from the outer join and is NULL when no price row is valid today, so price
        // then keeps its default.
        if (cid > -1 && !c.isNull(cid)) item.price = c.getDouble(cid);

        return item.isValid() ? item : null;
    }

    public String buildWhere(Metrics filter) {
        String where = "";
        ArrayList<String> conds;

        // A null filter leaves the string empty, so findOrdered appends no WHERE and every row of
        // the base query is returned.
        if (filter != null) {
            conds = new ArrayList<String>();

            // count filters on any nonzero value, negatives included, while the other three fields
            // filter only when positive. For example, count 5 and sum 3 give two conditions, on
            // RegisterId 5 and BrandId 3.
            if (filter.count != 0)
                conds.add(String.format("rp.RegisterId = %d", filter.count));

            if (filter.maxValue > 0)
                conds.add(String.format("rp.GroupId = %d", filter.maxValue));

            if (filter.sum > 0)
                conds.add(String.format("rp.BrandId = %d", filter.sum));

            if (filter.minValue > 0)
                conds.add(String.format("p.ProductId = %d", filter.minValue));

            where = buildWhere(filter, conds);
        }

        return where;
    }

    /**
     * Empty hook that fillList calls after the cursor is closed; a subclass can override it to
     * post-process the loaded list.
     */
    public void afterLoad(PlanSaleList list) { }

}
