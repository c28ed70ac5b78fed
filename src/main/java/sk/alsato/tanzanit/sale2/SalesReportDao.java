/*
 * Builds sales report queries over registers, products, brands, districts, cities and orders, and
 * maps their rows into Sale and Classifier objects. Report methods normalize any comma-separated
 * id strings with toIdList and, where periods are strings, check them with checkPeriods. They then
 * assemble WHERE conditions and one set of SUM(CASE ...) columns per period as text and format
 * them into a query template. Each records in resultKind, and most also in periods, how rows must
 * be read, then runs queryRows, which passes each row to toReportRow. getRecentMonths and
 * getLatestMonths return months newest first, the order the ClassifierList-based reports expect.
 */
package sk.alsato.tanzanit.sale2;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;

import d.a.a.util.CursorUtil;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.store.BrandProductDao;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.classifier.ClassifierList;
import sk.alsato.tanzanit.f.records.Note;
import sk.alsato.tanzanit.f.records.Referral;
import sk.alsato.tanzanit.sale.Sale;
import sk.alsato.tanzanit.sale.SaleList;
import sk.alsato.tanzanit.prefs.AppPrefs;

/**
 * Report methods write periods and resultKind before calling queryRows, and toReportRow reads them
 * back for every row, so how a result is mapped always follows the last report method run on this
 * instance.
 */
public class SalesReportDao extends TableDao {
    /**
     * Month values of the current ArrayList-based report, in column order: index i supplies the
     * MonthNValue columns with N = i + 1 and becomes that matrix entry's tag. Seven report methods
     * set it; getProductMonthlySales and getBrandMonthlySales leave it as it was.
     */
    private ArrayList<String> periods;
    // Selects how toReportRow maps a cursor row (2: per-period matrix, 3 and 4: fixed monthly columns)
    private int resultKind;

    public SalesReportDao() {
        this(null);
    }

    public SalesReportDao(TanzanitDatabase db) {
        super.setDatabase(db);
    }

    /**
     * Runs a query whose rows carry a Month column and appends one Classifier per row to rows, in
     * cursor order; rows is added to and never cleared.
     */
    public void queryMonths(ClassifierList rows, String query) {
        Cursor cr = rawQuery(query);
        try {
            // moveToFirst is only tried when the cursor has rows, so an empty result leaves the
            // list unchanged.
            if (cr.getCount() > 0 && cr.moveToFirst()) {
                do {
                    Classifier item = toMonthItem(cr);
                    rows.add(item);
                } while (cr.moveToNext());
            }
        } finally {
            // The finally block closes the cursor even when toMonthItem throws.
            cr.close();
        }
    }

    /**
     * Same cursor walk as queryMonths, but each row goes through toReportRow, so resultKind, and
     * for kind 2 also periods, must already be set. Whatever toReportRow returns is appended,
     * including null for rows it does not accept.
     */
    public void queryRows(SaleList rows, String query) {
        Cursor cr = rawQuery(query);
        try {
            if (cr.getCount() > 0 && cr.moveToFirst()) {
                do {
                    Sale row = toReportRow(cr);
                    rows.add(row);
                } while (cr.moveToNext());
            }
        } finally {
            cr.close();
        }
    }

    /**
     * Returns up to four distinct months, newest first, always padded to exactly four entries.
     */
    public ClassifierList getRecentMonths()  {
        String query = " SELECT DISTINCT rs.Month" +
                "     FROM sale_RegisterSale rs" +
                "     ORDER BY rs.Month DESC" +
                "     LIMIT 4";
        resultKind = 1;
        ClassifierList rows = new ClassifierList();
        queryMonths(rows, query);
        int count = rows.size();
        // Padding makes indexes 0 to 3 valid for getProductMonthlySales: with two months found,
        // count is 2 and two placeholders with id 0 and an empty name are appended after the real
        // months.
        for (int i = 0; i < 4 - count; ++i) {
            Classifier period = new Classifier();
            period.id = 0;
            period.name = "";
            rows.add(period);
        }
        return rows;
    }

    /**
     * Returns at most noMonths distinct months, newest first, with no padding; when fewer months
     * exist, fewer entries come back.
     */
    public ClassifierList getLatestMonths(int noMonths)  {
        String query = String.format(
                " SELECT DISTINCT rs.Month" +
                "    FROM sale_RegisterSale rs" +
                "    ORDER BY rs.Month DESC" +
                "    LIMIT %s", noMonths);
        resultKind = 1;
        ClassifierList rows = new ClassifierList();
        queryMonths(rows, query);
        return rows;
    }

    /**
     * Builds the kind-4 report: one row per product with its total quantity in each of the first
     * four periods. periods must hold at least four entries, as getRecentMonths guarantees, and
     * index 0 fills Month1Value1.
     */
    public SaleList getProductMonthlySales(ClassifierList periods, int noteHeaderId, int registerId) {
        int productId = 0;
        // A positive noteHeaderId is looked up through BrandProductDao. When a match is found its
        // id becomes the bp.BrandId filter; otherwise no brand filter is applied.
        if (noteHeaderId > 0) {
            Note note = new Note();
            note.productId = noteHeaderId;
            BrandProductDao brandProductDao = new BrandProductDao();
            Referral brandProduct = brandProductDao.queryFirst(note);
            if (brandProduct != null) {
                productId = brandProduct.id;
            }
        }
        ArrayList<String> where = new ArrayList<String>();
        if (productId > 0) {
            where.add(String.format("bp.BrandId = %s", productId));
        }
        // A registerId of zero means all registers; any other value, negative included, becomes an
        // equality filter.
        if (registerId != 0) {
            where.add(String.format("r.RegisterId = %s", registerId));
        }
        where.add(String.format("r.State = %s", 0));
        // Because r.State = 0 is always added, where is never empty and the clause always starts
        // with WHERE; the same holds for the outer filter of every report method here.
        String whereClause = where.size() > 0 ? String.format("WHERE %s", TextUtils.join(" AND ", where)) : "";
        int p0 = periods.get(0).id;
        int p1 = periods.get(1).id;
        int p2 = periods.get(2).id;
        int p3 = periods.get(3).id;
        // Each column sums quantity only for sales whose Month equals one period id. For periods
        // 202403 and 202402, a sale in 202402 adds to Month2Value1 and contributes 0 to
        // Month1Value1; placeholder periods compare against id 0.
        String cols =
                String.format("SUM(CASE WHEN srs.Month = %s THEN srs.Quantity ELSE 0 END) AS Month1Value1,", p0) +
                String.format("SUM(CASE WHEN srs.Month = %s THEN srs.Quantity ELSE 0 END) AS Month2Value1,", p1) +
                String.format("SUM(CASE WHEN srs.Month = %s THEN srs.Quantity ELSE 0 END) AS Month3Value1,", p2) +
                String.format("SUM(CASE WHEN srs.Month = %s THEN srs.Quantity ELSE 0 END) AS Month4Value1", p3);

        // The inner query filters sales and groups them by product; the outer join adds the
        // product name as Text2. The trailing placeholder receives an empty string.
        String query =
                "SELECT p.Name AS Text2," +
                "        srs.Month1Value1 AS Month1Value1," +
                "        srs.Month2Value1 AS Month2Value1," +
                "        srs.Month3Value1 AS Month3Value1," +
                "        srs.Month4Value1 AS Month4Value1" +
                "   FROM pr_Product p" +
                "   INNER JOIN (" +
                "               SELECT p.ProductId," +
                "                      %s" +
                "                 FROM pr_Product p" +
                "                 INNER JOIN sale_RegisterSale srs ON srs.ProductId = p.ProductId" +
                "                 INNER JOIN cpr_BrandProduct bp ON bp.ProductId = p.ProductId" +
                "                 INNER JOIN reg_Register r ON r.RegisterId = srs.RegisterId" +
                "                 %s" +
                "                 GROUP BY p.ProductId" +
                "              ) srs ON srs.ProductId = p.ProductId" +
                "   %s ";
        query = String.format(query,
                cols,
                whereClause,
                "");
        // Kind 4 is read through the fixed Month1 to Month4 mapping in toReportRow, so periods is
        // not consulted.
        resultKind = 4;
        SaleList rows = new SaleList();
        queryRows(rows, query);
        return rows;
    }

    /**
     * One row per register: name, street and city, with quantity (Value1) and amount (Value2) per
     * period. brandProductIds is applied to bp.BrandId as written.
     */
    public SaleList getRegionSales(ArrayList<String> periods, String districtIds, String brandProductIds, String productIds) {
        // Periods and id lists are validated and rebuilt before being pasted into SQL text; a
        // non-numeric entry throws NumberFormatException here, before any query runs.
        checkPeriods(periods);
        districtIds = toIdList(districtIds);
        brandProductIds = toIdList(brandProductIds);
        productIds = toIdList(productIds);
        // Stored for toReportRow, which walks it to read the MonthNValue columns and tag the
        // matrix entries.
        this.periods = periods;
        ArrayList<String> where = new ArrayList<String>();
        if (!TextUtil.isEmpty(brandProductIds)) {
            where.add(String.format("bp.BrandId in (%s)", brandProductIds));
        }
        if (!TextUtil.isEmpty(productIds)) {
            where.add(String.format("p.ProductId in (%s)", productIds));
        }
        where.add(String.format("r.State = %s", 0));
        String whereClause = where.size() > 0 ? String.format("WHERE %s", TextUtils.join(" AND ", where)) : "";

        // For periods [202401, 202402], cols1 becomes srs.Month1Value1 AS Month1Value1,
        // srs.Month1Value2 AS Month1Value2, srs.Month2Value1 AS Month2Value1, srs.Month2Value2 AS
        // Month2Value2. cols2 holds the matching SUM(CASE ...) expressions, Value1 over Quantity
        // and Value2 over Amount.
        ArrayList<String> cols1 = new ArrayList<String>();
        ArrayList<String> cols2 = new ArrayList<String>();
        for (int i = 0; i < periods.size(); ++i) {
            String m = periods.get(i);
            for (int j = 1; j <= 2; ++j) {
                cols1.add(String.format("srs.Month%sValue%s AS Month%sValue%s", i + 1, j, i + 1, j));
            }
            cols2.add(String.format("SUM(CASE WHEN srs.Month = %s THEN srs.Quantity ELSE 0 END) AS Month%sValue1", m, i + 1));
            cols2.add(String.format("SUM(CASE WHEN srs.Month = %s THEN srs.Amount ELSE 0 END) AS Month%sValue2", m, i + 1));
        }
        String cols = TextUtils.join(",", cols1);
        String sums = TextUtils.join(",", cols2);

        // The inner query aggregates sales per register. The address subquery keeps addresses of
        // TypeId 1 whose State is neither 1 nor 4, optionally limited to the given districts.
        // Street and city use outer joins, so a register still appears with a null Text2 or Text3
        // when they are missing.
        String query =
                "SELECT r.Name AS Text1, adr2.Street AS Text2, clCi2.Name AS Text3," +
                "        %s" +
                "   FROM reg_Register r" +
                "   INNER JOIN (" +
                "               SELECT srs.RegisterId," +
                "                      %s" +
                "                 FROM reg_Register r" +
                "                 INNER JOIN sale_RegisterSale srs ON srs.RegisterId = r.RegisterId" +
                "                 INNER JOIN pr_Product p ON p.ProductId = srs.ProductId" +
                "                 INNER JOIN cpr_BrandProduct bp ON bp.ProductId = p.ProductId" +
                "                 %s " +
                "                 GROUP BY srs.RegisterId" +
                "              )srs ON srs.RegisterId = r.RegisterId" +
                "   INNER JOIN (" +
                "               select ra.RegisterId, ad.AddressId" +
                "                from reg_RegisterAddress ra" +
                "                inner join reg_Address ad on ad.AddressId = ra.AddressId" +
                "                where ra.TypeId = 1 %s and ad.State not in (%s, %s)" +
                "             )ra ON ra.RegisterId = r.RegisterId" +
                "   LEFT OUTER JOIN reg_Address adr2 ON adr2.AddressId = ra.AddressId" +
                "   LEFT OUTER JOIN cl_City clCi2 ON clCi2.CodeId = adr2.CityId" +
                "   %s ";
        // Arguments follow placeholder order: output columns, sums, the inner WHERE, the district
        // filter, the two excluded address states, and an empty tail.
        query = String.format(query,
                cols,
                sums,
                whereClause,
                !TextUtil.isEmpty(districtIds) ? String.format("and ad.DistrictId in (%s)", districtIds) : "", 1, 4,
                "");
        // Kind 2 maps each row into a per-period matrix using the periods stored above.
        resultKind = 2;
        SaleList rows = new SaleList();
        queryRows(rows, query);
        return rows;
    }

    /**
     * One row per brand and product, with quantity and amount per period, optionally limited to
     * registers, brands, products and districts.
     */
    public SaleList getBrandRegisterSales(ArrayList<String> periods, String districtIds, String registerIds, String brandProductIds, String productIds) {
        checkPeriods(periods);
        districtIds = toIdList(districtIds);
        registerIds = toIdList(registerIds);
        brandProductIds = toIdList(brandProductIds);
        productIds = toIdList(productIds);
        this.periods = periods;
        ArrayList<String> where = new ArrayList<String>();
        if (!TextUtil.isEmpty(registerIds)) {
            where.add(String.format("r.RegisterId in (%s)", registerIds));
        }
        if (!TextUtil.isEmpty(brandProductIds)) {
            where.add(String.format("bp.BrandId in (%s)", brandProductIds));
        }
        if (!TextUtil.isEmpty(productIds)) {
            where.add(String.format("p.ProductId in (%s)", productIds));
        }
        where.add(String.format("r.State = %s", 0));
        String whereClause = where.size() > 0 ? String.format("WHERE %s", TextUtils.join(" AND ", where)) : "";

        ArrayList<String> cols1 = new ArrayList<String>();
        ArrayList<String> cols2 = new ArrayList<String>();
        for (int i = 0; i < periods.size(); ++i) {
            String m = periods.get(i);
            for (int j = 1; j <= 2; ++j) {
                cols1.add(String.format("srs.Month%sValue%s AS Month%sValue%s", i + 1, j, i + 1, j));
            }
            cols2.add(String.format("SUM(CASE WHEN srs.Month = %s THEN srs.Quantity ELSE 0 END) AS Month%sValue1", m, i + 1));
            cols2.add(String.format("SUM(CASE WHEN srs.Month = %s THEN srs.Amount ELSE 0 END) AS Month%sValue2", m, i + 1));
        }
        String cols = TextUtils.join(",", cols1);
        String sums = TextUtils.join(",", cols2);
        // Formatted in any case but inserted into the query only when districtIds is not empty, so
        // without a district filter sales are not joined to addresses at all.
        String districtIdsClause =
                " INNER JOIN(" +
                "         select ra.RegisterId, ad.AddressId" +
                "          from reg_RegisterAddress ra" +
                "          inner join reg_Address ad on ad.AddressId = ra.AddressId" +
                "          where ra.TypeId = 1 %s and ad.State not in (%s, %s)" +
                "       )ra ON ra.RegisterId = r.RegisterId";
        districtIdsClause = String.format(districtIdsClause,
                !TextUtil.isEmpty(districtIds) ? String.format("and ad.DistrictId in (%s)", districtIds) : "", 1, 4);

        // The inner query groups by brand and product, and the outer query joins back on both keys
        // to add the brand name (Text1) and product name (Text2), so a product linked to two
        // brands yields one row per brand.
        String query =
                "SELECT psb.Name AS Text1, p.Name AS Text2," +
                "        %s" +
                "   FROM pr_Product p" +
                "   INNER JOIN cpr_BrandProduct bp ON bp.ProductId = p.ProductId" +
                "   INNER JOIN cpr_Brand psb ON psb.BrandId = bp.BrandId" +
                "   INNER JOIN (" +
                "               SELECT bp.BrandId, p.ProductId," +
                "                      %s" +
                "                 FROM pr_Product p" +
                "                 INNER JOIN sale_RegisterSale srs ON srs.ProductId = p.ProductId" +
                "                 INNER JOIN cpr_BrandProduct bp ON bp.ProductId = p.ProductId" +
                "                 INNER JOIN reg_Register r ON r.RegisterId = srs.RegisterId" +
                "                 %s" +
                "                 %s" +
                "                 GROUP BY bp.BrandId, p.ProductId" +
                "              )srs ON srs.BrandId = bp.BrandId AND srs.ProductId = p.ProductId" +
                "   %s ";
        // The optional address join comes before the WHERE clause, matching the placeholder order
        // in the inner query.
        query = String.format(query,
                cols,
                sums,
                (TextUtil.isEmpty(districtIds) ? "" : districtIdsClause),
                whereClause,
                "");
        resultKind = 2;
        SaleList rows = new SaleList();
        queryRows(rows, query);
        return rows;
    }

    /**
     * One row per district name, with quantity and amount per period, summed directly from sales
     * without a nested aggregate.
     */
    public SaleList getDistrictSales(ArrayList<String> periods, String districtIds, String brandProductIds, String productIds) {
        checkPeriods(periods);
        districtIds = toIdList(districtIds);
        brandProductIds = toIdList(brandProductIds);
        productIds = toIdList(productIds);
        this.periods = periods;
        ArrayList<String> where = new ArrayList<String>();
        if (!TextUtil.isEmpty(brandProductIds)) {
            where.add(String.format("bp.BrandId in (%s)", brandProductIds));
        }
        if (!TextUtil.isEmpty(productIds)) {
            where.add(String.format("p.ProductId in (%s)", productIds));
        }
        where.add(String.format("r.State = %s", 0));
        String whereClause = where.size() > 0 ? String.format("WHERE %s", TextUtils.join(" AND ", where)) : "";

        ArrayList<String> cols2 = new ArrayList<String>();
        for (int i = 0; i < periods.size(); ++i) {
            String m = periods.get(i);
            cols2.add(String.format("SUM(CASE WHEN srs.Month = %s THEN srs.Quantity ELSE 0 END) AS Month%sValue1", m, i + 1));
            cols2.add(String.format("SUM(CASE WHEN srs.Month = %s THEN srs.Amount ELSE 0 END) AS Month%sValue2", m, i + 1));
        }
        String sums = TextUtils.join(",", cols2);

        // Registers whose address has no matching district get a null Name, and GROUP BY puts all
        // of them into a single row.
        String query =
                "SELECT clDi2.Name AS Text1," +
                "        %s" +
                "   FROM reg_Register r" +
                "   INNER JOIN sale_RegisterSale srs ON srs.RegisterId = r.RegisterId" +
                "   INNER JOIN pr_Product p ON p.ProductId = srs.ProductId" +
                "   %s " +
                "   INNER JOIN (" +
                "               select ra.RegisterId, ad.AddressId" +
                "                from reg_RegisterAddress ra" +
                "                inner join reg_Address ad on ad.AddressId = ra.AddressId" +
                "                where ra.TypeId = 1 %s and ad.State not in (%s, %s)" +
                "             )ra ON ra.RegisterId = r.RegisterId" +
                "   LEFT OUTER JOIN reg_Address adr2 ON adr2.AddressId = ra.AddressId" +
                "   LEFT OUTER JOIN cl_District clDi2 ON clDi2.CodeId = adr2.DistrictId" +
                "   %s " +
                "   GROUP BY clDi2.Name" +
                "   %s ";
        // The cpr_BrandProduct join is added only when a brand filter exists, because only then
        // does the WHERE clause refer to bp.
        query = String.format(query,
                sums,
                !TextUtil.isEmpty(brandProductIds) ? "INNER JOIN cpr_BrandProduct bp ON bp.ProductId = p.ProductId" : "",
                !TextUtil.isEmpty(districtIds) ? String.format("and ad.DistrictId in (%s)", districtIds) : "", 1, 4,
                whereClause,
                "");
        resultKind = 2;
        SaleList rows = new SaleList();
        queryRows(rows, query);
        return rows;
    }

    /**
     * Kind-3 report: one row per brand that has any sale plan, with quantity sold (Value1) and
     * planned value (Value2) per period. periods must be non-empty and ordered newest first, as
     * getRecentMonths and getLatestMonths return them.
     */
    public SaleList getBrandMonthlySales(ClassifierList periods, String districtIds, String brandProductIds) {
        districtIds = toIdList(districtIds);
        brandProductIds = toIdList(brandProductIds);
        // The month range runs from the last period id up to the first; for [202403, 202402,
        // 202401] it is 202401 to 202403.
        ArrayList<String> where = new ArrayList<String>();
        where.add(String.format("srs.Month >= %s AND srs.Month <= %s", periods.get(periods.size() - 1).id, periods.get(0).id));
        if (!TextUtil.isEmpty(brandProductIds)) {
            where.add(String.format("bp.BrandId in (%s)", brandProductIds));
        }
        where.add(String.format("r.State = %s", 0));
        where.add("EXISTS (SELECT 1 FROM sale_SalePlan WHERE BrandId = b.BrandId)");
        // The EXISTS test refers to alias b from the inner FROM, so it keeps only brands with at
        // least one sale_SalePlan row.
        String whereClause = where.size() > 0 ? String.format("WHERE %s", TextUtils.join(" AND ", where)) : "";

        ArrayList<String> cols1 = new ArrayList<String>();
        ArrayList<String> cols2 = new ArrayList<String>();
        // Inner rows are per brand and month, so each carries values only in the pairs whose
        // period id equals its month; cols1 sums those pairs across months in the outer query.
        for (int i = 0; i < periods.size(); ++i) {
            Classifier p = periods.get(i);
            cols1.add(String.format("SUM(Month%sValue1) AS Month%sValue1, SUM(Month%sValue2) AS Month%sValue2", i + 1, i + 1, i + 1, i + 1));
            // The plan value is not aggregated: within a brand-and-month group it comes from a
            // joined plan row for that month, or is 0 when the outer join finds none.
            cols2.add(String.format("SUM(CASE WHEN srs.Month = %s THEN srs.Quantity ELSE 0 END) AS Month%sValue1," +
                    "   CASE WHEN sp.Month = %s THEN sp.Value ELSE 0 END AS Month%sValue2", p.id, i + 1, p.id, i + 1));
        }
        String cols = TextUtils.join(",", cols1);
        String sums = TextUtils.join(",", cols2);
        String districtIdsClause =
                " INNER JOIN (" +
                "              select ra.RegisterId, ad.AddressId" +
                "               from reg_RegisterAddress ra" +
                "               inner join reg_Address ad on ad.AddressId = ra.AddressId" +
                "               where ra.TypeId = 1 %s and ad.State not in (%s, %s)" +
                "            ) ra ON ra.RegisterId = r.RegisterId";
        districtIdsClause = String.format(districtIdsClause,
                !TextUtil.isEmpty(districtIds) ? String.format("and ad.DistrictId in (%s)", districtIds) : "", 1, 4);

        // For [202403, 202402], a brand's 202402 inner row has Month2Value1 = quantity and
        // Month2Value2 = plan with zeros in the Month1 pair; GROUP BY Text1 then collapses all of
        // the brand's months into one row.
        String query =
                "SELECT Text1," +
                "        %s" +
                "   FROM (" +
                "         SELECT b.Name AS Text1," +
                "                %s" +
                "           FROM cpr_Brand b" +
                "           INNER JOIN cpr_BrandProduct bp ON bp.BrandId = b.BrandId" +
                "           INNER JOIN pr_Product p ON p.ProductId = bp.ProductId" +
                "           INNER JOIN sale_RegisterSale srs ON srs.ProductId = p.ProductId" +
                "           INNER JOIN reg_Register r ON r.RegisterId = srs.RegisterId" +
                "           LEFT OUTER JOIN sale_SalePlan sp ON sp.BrandId = b.BrandId AND sp.Month = srs.Month" +
                "           %s" +
                "            %s" +
                "            GROUP BY b.Name, srs.Month" +
                "        )" +
                "   GROUP BY Text1" +
                "   %s ";
        query = String.format(query,
                cols,
                sums,
                (TextUtil.isEmpty(districtIds) ? "" : districtIdsClause),
                whereClause,
                "");
        // Kind 3 reads only Month1 to Month4, so periods beyond the fourth are queried but not
        // mapped; the periods field keeps whatever the last ArrayList-based report stored.
        resultKind = 3;
        SaleList rows = new SaleList();
        queryRows(rows, query);
        return rows;
    }

    /**
     * Kind-2 report built from orders instead of register sales: unit quantity, bonus quantity and
     * amount per period for each brand and product. cyklomisType 0 uses both order sources, 1 only
     * ride products, 2 only order products.
     */
    public SaleList getOrderSales(ArrayList<String> periods, String districtIds, String registerIds, String brandProductIds, int cyklomisType) {
        checkPeriods(periods);
        districtIds = toIdList(districtIds);
        registerIds = toIdList(registerIds);
        brandProductIds = toIdList(brandProductIds);
        this.periods = periods;
        ArrayList<String> where = new ArrayList<String>();
        if (!TextUtil.isEmpty(registerIds)) {
            where.add(String.format("r.RegisterId in (%s)", registerIds));
        }
        if (!TextUtil.isEmpty(brandProductIds)) {
            where.add(String.format("bp.BrandId in (%s)", brandProductIds));
        }
        where.add(String.format("r.State = %s", 0));
        // Computed at this point because where is replaced by new lists for the two order sources
        // below; the outer filter keeps these conditions.
        String whereClause = where.size() > 0 ? String.format("WHERE %s", TextUtils.join(" AND ", where)) : "";

        ArrayList<String> cols1 = new ArrayList<String>();
        ArrayList<String> cols2 = new ArrayList<String>();
        ArrayList<String> sums0 = new ArrayList<String>();
        ArrayList<String> sums1 = new ArrayList<String>();
        for (int i = 0; i < periods.size(); ++i) {
            String m = periods.get(i);
            // Three values per period here, so this is the only report that fills the Value3 slot
            // read by toReportRow.
            for (int j = 1; j <= 3; ++j) {
                cols1.add(String.format("sos.Month%sValue%s AS Month%sValue%s", i + 1, j, i + 1, j));
            }
            cols2.add(String.format("SUM(CASE WHEN sos.Month = %s THEN sos.QuantityUnit ELSE 0 END) AS Month%sValue1", m, i + 1));
            cols2.add(String.format("SUM(CASE WHEN sos.Month = %s THEN sos.QuantityBonus ELSE 0 END) AS Month%sValue2", m, i + 1));
            cols2.add(String.format("SUM(CASE WHEN sos.Month = %s THEN Amount ELSE 0 END) AS Month%sValue3", m, i + 1));

            // Orders are assigned a month by day range: for m = 202403, an OrderDateNUM from
            // 20240301 to 20240331 yields Month 202403. Dates outside every range yield 0, which
            // matches no period column.
            sums0.add(String.format("WHEN o.OrderDateNUM >= %s01 AND o.OrderDateNUM <= %s31 THEN %s", m, m, m));
            sums1.add(String.format("WHEN ord.DateNUM >= %s01 AND ord.DateNUM <= %s31 THEN %s", m, m, m));
        }
        String cols = TextUtils.join(",", cols1);
        String sums = TextUtils.join(",", cols2);
        String districtIdsClause =
                " INNER JOIN (" +
                "              select ra.RegisterId, ad.AddressId" +
                "               from reg_RegisterAddress ra" +
                "               inner join reg_Address ad on ad.AddressId = ra.AddressId" +
                "               where ra.TypeId = 1 %s and ad.State not in (%s, %s)" +
                "            ) ra ON ra.RegisterId = r.RegisterId";
        districtIdsClause = String.format(districtIdsClause,
                !TextUtil.isEmpty(districtIds) ? String.format("and ad.DistrictId in (%s)", districtIds) : "", 1, 4);

        // Ride source: feedback quantities of ride products on TypeId 1 orders, priced with the
        // matching order product's Price and dated by the ride.
        String u1 = "";
        if (cyklomisType == 0 || cyklomisType == 1) {
            where = new ArrayList<String>();
            where.add(String.format("o.TypeId = %s", 1));
            where.add(String.format("o.UserId = %s", AppPrefs.userId));
            if (!TextUtil.isEmpty(registerIds)) {
                where.add(String.format("oreg.RegisterId in (%s)", registerIds));
            }
            where.add(String.format("ord.DateNUM >= %s01", periods.get(periods.size() - 1)));
            where.add(String.format("o.State IN (%s, %s)", 3, 4));
            where.add(String.format("ord.State != %s", 1));
            // Combines order type 1, the current AppPrefs.userId, the optional registers, ride
            // dates from the first day of the last period (20240201 for [202403, 202402]), order
            // state 3 or 4, and ride state other than 1.
            String whereClause_0 = where.size() > 0 ? String.format("WHERE %s", TextUtils.join(" AND ", where)) : "";

            // Column names match those of u2 so the two branches can be joined with UNION ALL and
            // read as sos.QuantityUnit, sos.QuantityBonus and Amount.
            u1 = "SELECT orpr.ProductId, orpr.FeedbackUnit AS QuantityUnit, orpr.FeedbackBonus AS QuantityBonus, orpr.FeedbackUnit * opr.Price AS Amount, oreg.RegisterId," +
                    "       CASE %s ELSE 0 END AS Month" +
                    "   FROM ord_RideProduct orpr" +
                    "   INNER JOIN ord_Ride ord ON ord.RideId = orpr.RideId" +
                    "   INNER JOIN ord_Product opr ON opr.ProductId = orpr.ProductId AND opr.OrderId = ord.OrderId" +
                    "   INNER JOIN ord_Order o ON o.OrderId = ord.OrderId" +
                    "   INNER JOIN ord_Register oreg ON oreg.OrderId = o.OrderId" +
                    "   %s";
            u1 = String.format(u1, TextUtils.join(" ", sums1),
                    whereClause_0);
        }

        // Order source: order products of TypeId 2 orders, dated by OrderDateNUM, with the same
        // user, register and order-state filters.
        String u2 = "";
        if (cyklomisType == 0 || cyklomisType == 2) {
            where = new ArrayList<String>();
            where.add(String.format("o.TypeId = %s", 2));
            where.add(String.format("o.OrderDateNUM >= %s01", periods.get(periods.size() - 1)));
            where.add(String.format("o.UserId = %s", AppPrefs.userId));
            if (!TextUtil.isEmpty(registerIds)) {
                where.add(String.format("oreg.RegisterId in (%s)", registerIds));
            }
            where.add(String.format("o.State IN (%s, %s)", 3, 4));
            String orderWhereClause = where.size() > 0 ? String.format("WHERE %s", TextUtils.join(" AND ", where)) : "";

            u2 =
                    "SELECT opr.ProductId, opr.QuantityUnit, opr.QuantityBonus, opr.Amount, oreg.RegisterId," +
                    "        CASE %s ELSE 0 END AS Month" +
                    "   FROM ord_Product opr" +
                    "   INNER JOIN ord_Order o ON o.OrderId = opr.OrderId" +
                    "   INNER JOIN ord_Register oreg ON oreg.OrderId = o.OrderId" +
                    "   %s";
            u2 = String.format(u2,
                    TextUtils.join(" ", sums0),
                    orderWhereClause);
        }

        // The union of the chosen sources becomes sos and is joined to products and registers, so
        // the outer WHERE and the optional district join apply to both sources alike.
        String query =
                "SELECT psb.Name AS Text1, p.Name AS Text2," +
                "        %s" +
                "   FROM pr_Product p" +
                "   INNER JOIN cpr_BrandProduct bp ON bp.ProductId = p.ProductId" +
                "   INNER JOIN cpr_Brand psb ON psb.BrandId = bp.BrandId" +
                "   INNER JOIN (" +
                "               SELECT bp.BrandId, p.ProductId," +
                "                      %s" +
                "                 FROM pr_Product p" +
                "                 INNER JOIN (" +
                "                             %s" +
                "                             %s" +
                "                             %s" +
                "                            ) sos ON sos.ProductId = p.ProductId" +
                "                 INNER JOIN cpr_BrandProduct bp ON bp.ProductId = p.ProductId" +
                "                 INNER JOIN reg_Register r ON r.RegisterId = sos.RegisterId" +
                "                 %s" +
                "                 %s" +
                "                 GROUP BY bp.BrandId, p.ProductId" +
                "              ) sos ON sos.BrandId = bp.BrandId AND sos.ProductId = p.ProductId" +
                "   %s ";
        // UNION ALL is inserted only when both u1 and u2 are present, so a single source stands
        // alone in the subquery.
        query = String.format(query,
                cols,
                sums,
                u1,
                (TextUtil.isEmpty(u1) || TextUtil.isEmpty(u2) ? "" : "UNION ALL"),
                u2,
                (TextUtil.isEmpty(districtIds) ? "" :
                        districtIdsClause),
                whereClause,
                "");
        resultKind = 2;
        SaleList rows = new SaleList();
        queryRows(rows, query);
        return rows;
    }

    /**
     * District-level report like getDistrictSales, adding cyklomisType as the constant SaleType
     * column and the district CodeId as SaleId; cyklomisType does not change which rows are
     * selected.
     */
    public SaleList getSalesByType(ArrayList<String> periods, int cyklomisType, String districtIds, String brandProductIds, String productIds) {
        checkPeriods(periods);
        districtIds = toIdList(districtIds);
        brandProductIds = toIdList(brandProductIds);
        productIds = toIdList(productIds);
        this.periods = periods;
        ArrayList<String> where = new ArrayList<String>();
        if (!TextUtil.isEmpty(brandProductIds)) {
            where.add(String.format("bp.BrandId in (%s)", brandProductIds));
        }
        if (!TextUtil.isEmpty(productIds)) {
            where.add(String.format("p.ProductId in (%s)", productIds));
        }
        where.add(String.format("r.State = %s", 0));
        String whereClause = where.size() > 0 ? String.format("WHERE %s", TextUtils.join(" AND ", where)) : "";

        ArrayList<String> cols2 = new ArrayList<String>();
        for (int i = 0; i < periods.size(); ++i) {
            String m = periods.get(i);
            cols2.add(String.format("SUM(CASE WHEN srs.Month = %s THEN srs.Quantity ELSE 0 END) AS Month%sValue1", m, i + 1));
            cols2.add(String.format("SUM(CASE WHEN srs.Month = %s THEN srs.Amount ELSE 0 END) AS Month%sValue2", m, i + 1));
        }
        String sums = TextUtils.join(",", cols2);

        // CodeId is not in GROUP BY, so SQLite takes it from a row of each district-name group.
        String query =
                "SELECT %s AS SaleType," +
                "        clDi2.CodeId AS SaleId, clDi2.Name AS Text1," +
                "        %s" +
                "   FROM reg_Register r" +
                "   INNER JOIN sale_RegisterSale srs ON srs.RegisterId = r.RegisterId" +
                "   INNER JOIN pr_Product p ON p.ProductId = srs.ProductId" +
                "   %s " +
                "   INNER JOIN (" +
                "               select ra.RegisterId, ad.AddressId" +
                "                from reg_RegisterAddress ra" +
                "                inner join reg_Address ad on ad.AddressId = ra.AddressId" +
                "                where ra.TypeId = 1 %s and ad.State not in (%s, %s)" +
                "             )ra ON ra.RegisterId = r.RegisterId" +
                "   LEFT OUTER JOIN reg_Address adr2 ON adr2.AddressId = ra.AddressId" +
                "   LEFT OUTER JOIN cl_District clDi2 ON clDi2.CodeId = adr2.DistrictId" +
                "   %s " +
                "   GROUP BY clDi2.Name" +
                "   %s ";
        // toReportRow stores SaleType in quantity and SaleId in count.
        query = String.format(query,
                cyklomisType,
                sums,
                !TextUtil.isEmpty(brandProductIds) ? "INNER JOIN cpr_BrandProduct bp ON bp.ProductId = p.ProductId" : "",
                !TextUtil.isEmpty(districtIds) ? String.format("and ad.DistrictId in (%s)", districtIds) : "", 1, 4,
                whereClause,
                "");
        resultKind = 2;
        SaleList rows = new SaleList();
        queryRows(rows, query);
        return rows;
    }

    /**
     * Brand and product rows for one register and one district, both given as integers; a value of
     * 0 or less disables that filter. cyklomisType is only echoed as SaleType.
     */
    public SaleList getRegisterSales(ArrayList<String> periods, int cyklomisType, int districtId, int registerId, String brandProductIds, String productIds) {
        checkPeriods(periods);
        brandProductIds = toIdList(brandProductIds);
        productIds = toIdList(productIds);
        this.periods = periods;
        ArrayList<String> where = new ArrayList<String>();
        if (registerId > 0) {
            where.add(String.format("r.RegisterId = %s", registerId));
        }
        if (!TextUtil.isEmpty(brandProductIds)) {
            where.add(String.format("bp.BrandId in (%s)", brandProductIds));
        }
        if (!TextUtil.isEmpty(productIds)) {
            where.add(String.format("p.ProductId in (%s)", productIds));
        }
        where.add(String.format("r.State = %s", 0));
        String whereClause = where.size() > 0 ? String.format("WHERE %s", TextUtils.join(" AND ", where)) : "";

        ArrayList<String> cols1 = new ArrayList<String>();
        ArrayList<String> cols2 = new ArrayList<String>();
        for (int i = 0; i < periods.size(); ++i) {
            String m = periods.get(i);
            for (int j = 1; j <= 2; ++j) {
                cols1.add(String.format("srs.Month%sValue%s AS Month%sValue%s", i + 1, j, i + 1, j));
            }
            cols2.add(String.format("SUM(CASE WHEN srs.Month = %s THEN srs.Quantity ELSE 0 END) AS Month%sValue1", m, i + 1));
            cols2.add(String.format("SUM(CASE WHEN srs.Month = %s THEN srs.Amount ELSE 0 END) AS Month%sValue2", m, i + 1));
        }
        String cols = TextUtils.join(",", cols1);
        String sums = TextUtils.join(",", cols2);
        String districtIdsClause =
                " INNER JOIN(" +
                "         select ra.RegisterId, ad.AddressId" +
                "          from reg_RegisterAddress ra" +
                "          inner join reg_Address ad on ad.AddressId = ra.AddressId" +
                "          where ra.TypeId = 1 %s and ad.State not in (%s, %s)" +
                "       )ra ON ra.RegisterId = r.RegisterId";
        // districtId is an int, so it is inserted directly with = rather than going through
        // toIdList.
        districtIdsClause = String.format(districtIdsClause,
                districtId > 0 ? String.format("and ad.DistrictId = %s", districtId) : "", 1, 4);

        String query =
                "SELECT %s AS SaleType," +
                "        psb.Name AS Text1, p.Name AS Text2," +
                "        %s" +
                "   FROM pr_Product p" +
                "   INNER JOIN cpr_BrandProduct bp ON bp.ProductId = p.ProductId" +
                "   INNER JOIN cpr_Brand psb ON psb.BrandId = bp.BrandId" +
                "   INNER JOIN (" +
                "               SELECT bp.BrandId, p.ProductId," +
                "                      %s" +
                "                 FROM pr_Product p" +
                "                 INNER JOIN sale_RegisterSale srs ON srs.ProductId = p.ProductId" +
                "                 INNER JOIN cpr_BrandProduct bp ON bp.ProductId = p.ProductId" +
                "                 INNER JOIN reg_Register r ON r.RegisterId = srs.RegisterId" +
                "                 %s" +
                "                 %s" +
                "                 GROUP BY bp.BrandId, p.ProductId" +
                "              )srs ON srs.BrandId = bp.BrandId AND srs.ProductId = p.ProductId" +
                "   %s ";
        // The address join is included only for a positive districtId.
        query = String.format(query,
                cyklomisType,
                cols,
                sums,
                (districtId <= 0 ? "" : districtIdsClause),
                whereClause,
                "");
        resultKind = 2;
        SaleList rows = new SaleList();
        queryRows(rows, query);
        return rows;
    }

    /**
     * One row per register, with its id as SaleId, name, street and city, plus quantity and amount
     * per period, optionally filtered by the districts and cities of the register's address.
     */
    public SaleList getCitySales(ArrayList<String> periods, int cyklomisType, String districtIds, String cityIds, String brandProductIds, String productIds) {
        checkPeriods(periods);
        districtIds = toIdList(districtIds);
        cityIds = toIdList(cityIds);
        brandProductIds = toIdList(brandProductIds);
        productIds = toIdList(productIds);
        this.periods = periods;

        ArrayList<String> where = new ArrayList<String>();
        if (!TextUtil.isEmpty(brandProductIds)) {
            where.add(String.format("bp.BrandId in (%s)", brandProductIds));
        }
        if (!TextUtil.isEmpty(productIds)) {
            where.add(String.format("p.ProductId in (%s)", productIds));
        }
        where.add(String.format("r.State = %s", 0));
        String whereClause = where.size() > 0 ? String.format("WHERE %s", TextUtils.join(" AND ", where)) : "";

        ArrayList<String> cols1 = new ArrayList<String>();
        ArrayList<String> cols2 = new ArrayList<String>();
        for (int i = 0; i < periods.size(); ++i) {
            String m = periods.get(i);
            for (int j = 1; j <= 2; ++j) {
                cols1.add(String.format("srs.Month%sValue%s AS Month%sValue%s", i + 1, j, i + 1, j));
            }
            cols2.add(String.format("SUM(CASE WHEN srs.Month = %s THEN srs.Quantity ELSE 0 END) AS Month%sValue1", m, i + 1));
            cols2.add(String.format("SUM(CASE WHEN srs.Month = %s THEN srs.Amount ELSE 0 END) AS Month%sValue2", m, i + 1));
        }
        String cols = TextUtils.join(",", cols1);
        String sums = TextUtils.join(",", cols2);

        String query =
                "SELECT %s AS SaleType," +
                "        r.RegisterId AS SaleId, r.Name AS Text1, adr2.Street AS Text2, clCi2.Name AS Text3," +
                "        %s" +
                "   FROM reg_Register r" +
                "   INNER JOIN (" +
                "               SELECT srs.RegisterId," +
                "                      %s" +
                "                 FROM reg_Register r" +
                "                 INNER JOIN sale_RegisterSale srs ON srs.RegisterId = r.RegisterId" +
                "                 INNER JOIN pr_Product p ON p.ProductId = srs.ProductId" +
                "                 INNER JOIN cpr_BrandProduct bp ON bp.ProductId = p.ProductId" +
                "                 %s " +
                "                 GROUP BY srs.RegisterId" +
                "              )srs ON srs.RegisterId = r.RegisterId" +
                "   INNER JOIN (" +
                "               select ra.RegisterId, ad.AddressId" +
                "                from reg_RegisterAddress ra" +
                "                inner join reg_Address ad on ad.AddressId = ra.AddressId" +
                "                where ra.TypeId = 1 %s %s and ad.State not in (%s, %s)" +
                "             )ra ON ra.RegisterId = r.RegisterId" +
                "   LEFT OUTER JOIN reg_Address adr2 ON adr2.AddressId = ra.AddressId" +
                "   LEFT OUTER JOIN cl_City clCi2 ON clCi2.CodeId = adr2.CityId" +
                "   %s ";
        // whereClause comes before the district and city filters because the inner query's WHERE
        // placeholder precedes the address subquery in the template.
        query = String.format(query,
                cyklomisType,
                cols,
                sums,
                whereClause,
                !TextUtil.isEmpty(districtIds) ? String.format("and ad.DistrictId in (%s)", districtIds) : "",
                !TextUtil.isEmpty(cityIds) ? String.format("and ad.CityId in (%s)", cityIds) : "", 1, 4,
                "");
        resultKind = 2;
        SaleList rows = new SaleList();
        queryRows(rows, query);
        return rows;
    }

    /**
     * Normalizes a comma-separated id list: " 7, 012,3," becomes "7,12,3", since split drops the
     * trailing empty item and each part is trimmed and parsed as a long. An empty middle item or a
     * non-numeric part throws NumberFormatException; input that TextUtil.isEmpty accepts is
     * returned unchanged.
     */
    private static String toIdList(String ids) {
        if (TextUtil.isEmpty(ids)) {
            return ids;
        }
        ArrayList<String> values = new ArrayList<String>();
        for (String id : ids.split(",")) {
            values.add(Long.toString(Long.parseLong(id.trim())));
        }
        return TextUtils.join(",", values);
    }

    /**
     * Throws NumberFormatException when any period, after trimming, is not a whole number; the
     * parsed value is discarded and the original strings go into SQL as given. A null list throws
     * NullPointerException.
     */
    private static void checkPeriods(ArrayList<String> periods) {
        for (String period : periods) {
            Long.parseLong(period.trim());
        }
    }

    /**
     * Turns a Month value into a Classifier whose id is that number and whose name splits it after
     * the fourth digit: 202403 becomes "2024/03".
     */
    public Classifier toMonthItem(Cursor cr) {
        Classifier item = new Classifier();
        int colIndex = cr.getColumnIndex("Month");
        // A missing or null Month column leaves the Classifier with its default fields.
        if (colIndex > -1 && !cr.isNull(colIndex)) {
            item.id = cr.getInt(colIndex);
            String month_ = String.format("%s", item.id);
            // Values with fewer than four digits make substring throw
            // StringIndexOutOfBoundsException.
            item.name = String.format("%s/%s", month_.substring(0, 4), month_.substring(4));
        }
        return item;
    }

    /**
     * Maps one cursor row according to resultKind, set by the report method that ran the query.
     */
    public Sale toReportRow(Cursor cr) {
        if (resultKind == 2) {
            Sale row = new Sale();
            // Not every kind-2 query selects SaleId, SaleType, Text2 or Text3; getDistrictSales,
            // for one, selects only Text1 among these.
            row.count = CursorUtil.getIntOrDefault(cr, "SaleId", 0);
            row.quantity = CursorUtil.getIntOrDefault(cr, "SaleType", 0);
            row.code = CursorUtil.getStringOrDefault(cr, "Text1", "");
            row.label = CursorUtil.getStringOrDefault(cr, "Text2", "");
            row.type = CursorUtil.getStringOrDefault(cr, "Text3", "");
            row.tags = new ArrayList<String>();
            row.matrix = new ArrayList<ArrayList<Double>>();
            // periods must have been set by the kind-2 report just run; matrix gets one [Value1,
            // Value2, Value3] list per period, tagged with that period's value.
            for (int i = 0; i < periods.size(); ++i) {
                String m = periods.get(i);
                row.tags.add(m);
                ArrayList<Double> values = new ArrayList<Double>();

                // Value3 is selected only by getOrderSales; the other kind-2 reports select Value1
                // and Value2.
                values.add(CursorUtil.getDoubleOrDefault(cr, String.format("Month%sValue1", i + 1), 0.0));
                values.add(CursorUtil.getDoubleOrDefault(cr, String.format("Month%sValue2", i + 1), 0.0));
                values.add(CursorUtil.getDoubleOrDefault(cr, String.format("Month%sValue3", i + 1), 0.0));

                row.matrix.add(values);
            }
            if (row.isValid()) {
                return row;
            }
        } else if (resultKind == 3 || resultKind == 4) {
            Sale row = new Sale();

            row.code = CursorUtil.getStringOrDefault(cr, "Text1", "");
            row.label = CursorUtil.getStringOrDefault(cr, "Text2", "");
            row.type = CursorUtil.getStringOrDefault(cr, "Text3", "");

            CursorUtil.getStringOrDefault(cr, "Month1", "");
            CursorUtil.getStringOrDefault(cr, "Month2", "");
            CursorUtil.getStringOrDefault(cr, "Month3", "");
            CursorUtil.getStringOrDefault(cr, "Month4", "");

            // Fixed mapping for up to four periods: MonthN Value1 to Value3 fill price, tax,
            // discount for N = 1; total, paid, due for 2; cost, margin, rate for 3; weight,
            // volume, length for 4. In getBrandMonthlySales, Month2Value1 (quantity) lands in
            // total and Month2Value2 (plan) in paid.
            row.price = CursorUtil.getDoubleOrDefault(cr, "Month1Value1", 0.0);
            row.tax = CursorUtil.getDoubleOrDefault(cr, "Month1Value2", 0.0);
            row.discount = CursorUtil.getDoubleOrDefault(cr, "Month1Value3", 0.0);

            row.total = CursorUtil.getDoubleOrDefault(cr, "Month2Value1", 0.0);
            row.paid = CursorUtil.getDoubleOrDefault(cr, "Month2Value2", 0.0);
            row.due = CursorUtil.getDoubleOrDefault(cr, "Month2Value3", 0.0);

            row.cost = CursorUtil.getDoubleOrDefault(cr, "Month3Value1", 0.0);
            row.margin = CursorUtil.getDoubleOrDefault(cr, "Month3Value2", 0.0);
            row.rate = CursorUtil.getDoubleOrDefault(cr, "Month3Value3", 0.0);

            row.weight = CursorUtil.getDoubleOrDefault(cr, "Month4Value1", 0.0);
            row.volume = CursorUtil.getDoubleOrDefault(cr, "Month4Value2", 0.0);
            row.length = CursorUtil.getDoubleOrDefault(cr, "Month4Value3", 0.0);

            if (row.isValid()) {
                return row;
            }
        }
        // Reached for kinds other than 2, 3 and 4 and for rows that fail isValid.
        return null;
    }
}
