/*
 * Reads and writes stock quantity rows of creg_StockProduct and turns query results into Stock
 * objects collected in a StockList. Each query method builds an SQL string, and loadInto runs it
 * and passes every cursor row through readItem. readItem picks one of two column layouts from the
 * columnMode field; only getProductOverview switches it, together with the stockColumns field that
 * says how many numbered quantity columns to read. Inserts reuse one compiled statement, kept
 * until closeStatement is called.
 */
package sk.alsato.tanzanit.dao2;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import d.a.a.util.CursorUtil;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.records.ContractList2;
import sk.alsato.tanzanit.records.DistributorCode;
import sk.alsato.tanzanit.records.Event;
import sk.alsato.tanzanit.records.Stock;
import sk.alsato.tanzanit.records.StockList;

/**
 * Table-level settings such as tableName, customSelect, defaultOrder and insertStatement are
 * fields inherited from TableDao and are filled in by the constructor.
 */
public class StockProductRepository extends TableDao {

    public StockProductRepository() {
        // Passes null on to the database constructor; findByStockAndRegister builds its working
        // instance this way.
        this(null);
    }

    public StockProductRepository(TanzanitDatabase database) {
        super.setDatabase(database);

        this.tableName = "creg_StockProduct";
        // Both joins are inner joins, so rows whose StockId or ProductId has no match in reg_Stock
        // or pr_Product are left out, and the StockName alias is what readItem stores in ticker.
        this.customSelect = String.format(
                "SELECT a.*, " +
                  "     s.Name AS StockName" +
                      " FROM %s a" +
                      " INNER JOIN reg_Stock s ON s.StockId = a.StockId" +
                      " INNER JOIN pr_Product p ON p.ProductId = a.ProductId",
                "creg_StockProduct");
        // The alias s exists only in customSelect, so this order works with that select and not
        // with the plain fallback in findOrdered.
        this.defaultOrder = "s.Name";
    }

    /**
     * Called by loadInto after every successful load, with the filled list; it does nothing here.
     */
    public void onLoaded(StockList result) {
    }

    public long insert(Stock stock) {
        // The statement is compiled on first use and then reused for every later insert until
        // closeStatement releases it.
        if (this.insertStatement == null) {
            String sql = "INSERT INTO " + this.tableName +
                    " (Quantity,RegTime,ModiTime,ServerTime,Expiration,StockId,ProductId,ExpirationNUM)" +
                    " VALUES (?,?,?,?,?,?,?,?)";
            this.insertStatement = this.database.getDatabase().compileStatement(sql);
        }
        // Clears values left from the previous insert before bindValues binds new ones.
        this.insertStatement.clearBindings();

        bindValues(this.insertStatement, stock);
        // Android's executeInsert returns the new row id, or -1 if the insert fails.
        return this.insertStatement.executeInsert();
    }

    public void closeStatement() {
        if (this.insertStatement != null) {
            this.insertStatement.close();
            // Setting the field to null makes the next insert compile a fresh statement.
            this.insertStatement = null;
        }
    }

    /**
     * Turns the filter's fields into conditions: kind greater than zero limits StockId, count
     * greater than zero limits ProductId, and a set date limits ExpirationNUM through its date
     * key. Zero or negative ids add no condition, and a null filter yields an empty string. For
     * kind 3 and count 0 the only condition is "a.StockId = 3"; buildWhere builds the final text
     * from the filter and the list.
     */
    public String buildWhereClause(Event filter) {
        String whereClause = "";
        if (filter != null) {
            ArrayList<String> conditions = new ArrayList<>();

            if (filter.kind > 0) {
                conditions.add(String.format("a.StockId = %d", filter.kind));
            }
            if (filter.count > 0) {
                conditions.add(String.format("a.ProductId = %d", filter.count));
            }
            if (filter.date != null) {
                conditions.add(String.format("a.ExpirationNUM = %d", TextUtil.toDateKey(filter.date)));
            }

            whereClause = buildWhere(filter, conditions);
        }
        return whereClause;
    }

    public void deleteAll() {
        this.database.getDatabase().delete(this.tableName, null, null);
        // A delete with a null where clause removes every row, and clearSequence is then called on
        // the inherited table state.
        clearSequence();
    }

    public StockList find(Event filter) {
        return findOrdered(filter, this.defaultOrder);
    }

    /**
     * Uses customSelect when it is set, otherwise a plain SELECT over the table, then appends
     * WHERE only for a non-empty filter expression and ORDER BY only for a non-empty order. For
     * instance, a filter with kind 5 and order "s.Name" gives customSelect followed by " WHERE "
     * with the filter text and " ORDER BY s.Name".
     */
    public StockList findOrdered(Event filter, String order) {
        String sql = !TextUtil.isEmpty(this.customSelect) ? this.customSelect : String.format("SELECT a.* FROM %s a", this.tableName);
        String filterExpression = buildWhereClause(filter);
        order = TextUtil.isEmpty(order) ? null : order;

        sql = String.format("%s%s%s",
                sql,
                !TextUtil.isEmpty(filterExpression) ? String.format(" WHERE %s", filterExpression) : "",
                !TextUtil.isEmpty(order) ? String.format(" ORDER BY %s", order) : "");

        StockList result = new StockList();
        loadInto(result, sql);
        return result;
    }

    /**
     * Every query method ends here. readItem can return null, and that null is added to the list
     * as it is. The cursor is closed in finally even when reading fails, and onLoaded runs only
     * after a load that did not throw.
     */
    public void loadInto(StockList result, String sql) {
        Cursor cursor = rawQuery(sql);
        try {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    Stock item = readItem(cursor);
                    result.add(item);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        onLoaded(result);
    }

    /**
     * Indices 1 to 8 must match the column order in insert's SQL. Quantity comes from change,
     * RegTime from dateClose, ModiTime is the time of binding, ServerTime comes from dateSync,
     * Expiration is dateOpen as a date only, then code for StockId, type for ProductId and the
     * date key of dateOpen for ExpirationNUM.
     */
    public void bindValues(SQLiteStatement statement, Stock stock) {

        statement.bindDouble(1, stock.change);
        statement.bindString(2, TextUtil.formatDate(stock.dateClose, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(4, TextUtil.formatDate(stock.dateSync, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(5, TextUtil.formatDate(stock.dateOpen, "yyyy-MM-dd", ""));
        statement.bindLong(6, stock.code);
        statement.bindLong(7, stock.type);
        statement.bindLong(8, TextUtil.toDateKey(stock.dateOpen));
    }

    /**
     * 0 selects readItem's plain named-column layout and 1 the overview layout; getProductOverview
     * is the only method here that sets it.
     */
    int columnMode;

    /**
     * Sums Quantity per product within one stock. The ids are joined with commas into the IN list,
     * so [4,7] with stockId 2 gives "sp.StockId = 2 AND sp.ProductId IN (4,7)". Each row fills
     * type, code and change through the plain layout.
     */
    public StockList findQuantitiesByProducts(ArrayList productIds, int stockId) {
        String sql = String.format(
                " SELECT sp.ProductId, sp.StockId, SUM(sp.Quantity) AS Quantity" +
                "    FROM creg_StockProduct sp" +
                "    WHERE sp.StockId = %s AND sp.ProductId IN (%s)" +
                "    GROUP BY sp.ProductId",
                stockId,
                TextUtils.join(",", productIds)
        );
        StockList result = new StockList();
        loadInto(result, sql);
        return result;
    }

    /**
     * Sums the product's quantity over all stocks of each RegisterId and attaches that register's
     * name. readItem stores DistributorId in volume, DistributorName in name and the sum in
     * change.
     */
    public StockList getDistributorTotals(int productId) {
        String sql = String.format(
                "SELECT a.RegisterId AS DistributorId, a.Name AS DistributorName," +
                "        s.Quantity AS Quantity" +
                "   FROM reg_Register a" +
                "   INNER JOIN (" +
                "               SELECT DISTINCT s.RegisterId, SUM(sp.Quantity) AS Quantity" +
                "                 FROM reg_Stock s" +
                "                 INNER JOIN creg_StockProduct sp ON sp.StockId = s.StockId" +
                "                 WHERE sp.ProductId = %s" +
                "                 GROUP BY s.RegisterId" +
                "              ) s ON s.RegisterId = a.RegisterId",
                productId
        );
        StockList result = new StockList();
        loadInto(result, sql);
        return result;
    }

    /**
     * Holds the column list of the last getProductOverview call; readItem uses its size to decide
     * how many numbered quantity columns to read.
     */
    ContractList2 stockColumns;

    /**
     * Builds one row per requested product with two numbered quantity series, one column pair for
     * each stockColumns entry. Series 1 sums the product's quantity in that entry's stock. Series
     * 2 sums it over every stock linked to that entry's distributor in reg_DistributorCode.
     */
    public StockList getProductOverview(ArrayList productIds, ContractList2 stockColumns, int stockId) {
        this.stockColumns = stockColumns;

        ArrayList colsStock = new ArrayList();
        ArrayList colsDistributor = new ArrayList();
        ArrayList colsSumStock = new ArrayList();
        ArrayList colsSumDistributor = new ArrayList();
        ArrayList colStockIds = new ArrayList();
        ArrayList colDistributorIds = new ArrayList();

        if (stockColumns != null) {
            int c = 0;
            for (int i = 0; i < stockColumns.size(); i++) {
                DistributorCode code = stockColumns.getOrNull(i);

                // ++c is evaluated before the second argument is read, so both placeholders get
                // the new value: the first entry yields "sp1.Quantity11 AS Quantity11", and the
                // second yields Quantity12 and Quantity22.
                colsStock.add(String.format("sp1.Quantity1%s AS Quantity1%s", ++c, c));
                colsDistributor.add(String.format("sp2.Quantity2%s AS Quantity2%s", c, c));
                // Each CASE keeps only the rows of one stock, turning the grouped rows into one
                // column per entry; with a stockId of 8 for entry 1, Quantity11 is the sum over
                // StockId 8 alone.
                colsSumStock.add(String.format("SUM(CASE WHEN sp.StockId = %s THEN sp.Quantity ELSE 0 END) AS Quantity1%s", code.stockId, c));
                colsSumDistributor.add(String.format("SUM(CASE WHEN sp.DistributorId = %s THEN sp.Quantity ELSE 0 END) AS Quantity2%s", code.distributorId, c));
                colStockIds.add(String.format("%s", code.stockId));
                colDistributorIds.add(String.format("%s", code.distributorId));
            }
        }

        // The same product list is used three times in the query: in both subqueries and in the
        // outer WHERE.
        String strProductIds = TextUtils.join(",", productIds);

        // Both joins are left outer joins, so a product with no matching stock rows still appears,
        // without quantity values. DISTINCT keeps each distributor and stock pair once, so a
        // repeated pair in reg_DistributorCode does not count a stock's rows twice. The nine
        // arguments below fill the placeholders in the order they appear.
        String sql = String.format(
                " SELECT p.ProductId, p.Name AS ProductName" +
                "         %s" +
                "         %s" +
                "    FROM pr_Product p" +
                "    LEFT OUTER JOIN (" +
                "                     SELECT sp.ProductId" +
                "                            %s" +
                "                       FROM creg_StockProduct sp" +
                "                       WHERE sp.StockId IN (%s) AND sp.ProductId IN (%s)" +
                "                       GROUP BY sp.ProductId" +
                "                    ) sp1 ON sp1.ProductId = p.ProductId" +
                "    LEFT OUTER JOIN (" +
                "                     SELECT sp.ProductId" +
                "                            %s" +
                "                       FROM (" +
                "                             SELECT sp.ProductId, sp.Quantity, dc.DistributorId" +
                "                               FROM creg_StockProduct sp" +
                "                               INNER JOIN (" +
                "                                           SELECT DISTINCT dc.DistributorId, dc.StockId" +
                "                                             FROM reg_DistributorCode dc" +
                "                                             WHERE dc.DistributorId IN (%s)" +
                "                                          ) dc ON dc.StockId = sp.StockId" +
                "                               WHERE sp.ProductId IN (%s)" +
                "                            ) sp" +
                "                       GROUP BY sp.ProductId" +
                "                    ) sp2 ON sp2.ProductId = p.ProductId" +
                "    WHERE p.ProductId IN (%s)",
                leadingComma(colsStock),
                leadingComma(colsDistributor),
                leadingComma(colsSumStock),
                TextUtils.join(",", colStockIds),
                strProductIds,
                leadingComma(colsSumDistributor),
                TextUtils.join(",", colDistributorIds),
                strProductIds,
                strProductIds
        );

        // readItem picks its column layout from columnMode. It is set back to 0 once this load
        // ends, so later loads through this instance read rows in the plain layout.
        columnMode = 1;
        StockList result = new StockList();
        try {
            loadInto(result, sql);
        } finally {
            columnMode = 0;
        }
        return result;
    }

    /**
     * The comma goes in front so the columns can follow fixed ones; an empty list gives "" and
     * leaves no stray comma.
     */
    private static String leadingComma(ArrayList cols) {
        return cols.isEmpty() ? "" : "," + TextUtils.join(",", cols);
    }

    /** Vráti zoznam som Stock, pre ProductId a TypeId */
    public StockList findByStockAndRegister(int productId, int registerId, int stockId) {
        // The query runs on a new instance made by the no-arg constructor, so it uses that
        // instance's own database setting and columnMode, not this one's.
        StockProductRepository repo = new StockProductRepository();

        Event filter = new Event();
        // buildWhereClause turns kind into the a.StockId condition and count into the a.ProductId
        // condition. The registerId argument only feeds the RegisterId subquery.
        filter.kind = stockId;
        filter.count = productId;
        filter.subtitle = String.format("a.StockId IN (SELECT StockId FROM reg_Stock WHERE RegisterId = %s)", registerId);

        return repo.find(filter);
    }

    /**
     * Both arguments are comma-separated id lists placed into the SQL verbatim, and an empty one
     * adds no condition. Quantities are summed per product and joined with the price valid today.
     */
    public StockList findProductsByBrandAndProduct(String brandIds, String productIds) {
        ArrayList expr = new ArrayList();
        if (!TextUtil.isEmpty(brandIds)) {
            expr.add(String.format("bp.BrandId in (%s)", brandIds));
        }
        if (!TextUtil.isEmpty(productIds)) {
            expr.add(String.format("sp.ProductId in (%s)", productIds));
        }
        // With brandIds "1,2" and no productIds this gives "WHERE bp.BrandId in (1,2)"; with
        // neither, no WHERE is added and every product with stock rows is summed.
        String filter = expr.size() > 0 ? String.format("WHERE %s", TextUtils.join(" AND ", expr)) : "";
        long todayNum = TextUtil.toDateKey(new Date());
        // The brand join is added only with a brand filter, because only that condition refers to
        // bp.
        String join = !TextUtil.isEmpty(brandIds) ? "INNER JOIN cpr_BrandProduct bp ON bp.ProductId = sp.ProductId" : "";
        // The price join is a left join, so products with no price valid on today's date key still
        // appear; readItem then leaves price unset because the column is null.
        String sql = String.format(
                "SELECT p.ProductId AS ProductId, p.Name AS ProductName," +
                "        pp.Price AS Price," +
                "        sp.Quantity" +
                "   FROM pr_Product p" +
                "   INNER JOIN (" +
                "               SELECT sp.ProductId, SUM(sp.Quantity) AS Quantity" +
                "                 FROM creg_StockProduct sp" +
                "                 %s" +
                "                 %s" +
                "                 GROUP BY sp.ProductId" +
                "              ) sp ON sp.ProductId = p.ProductId" +
                "   LEFT OUTER JOIN cpr_ProductPrice pp ON pp.ProductId = p.ProductId AND pp.ValidFromNUM <= %s AND pp.ValidToNUM >= %s",
                join, filter, todayNum, todayNum
        );
        StockList result = new StockList();
        loadInto(result, sql);
        return result;
    }

    /**
     * Sums the product's quantity per stock of one register and adds each stock's name. readItem
     * puts the stock name in ticker, Expiration in dateOpen and the sum in change.
     */
    public StockList getStockSummary(int distributorId, int productId) {
        String sql = String.format(
                "SELECT a.Name AS StockName," +
                "        s.Expiration AS Expiration, s.Quantity AS Quantity" +
                "   FROM reg_Stock a" +
                "   INNER JOIN (" +
                "               SELECT s.StockId, sp.Expiration, SUM(sp.Quantity) AS Quantity" +
                "                 FROM reg_Stock s" +
                "                 INNER JOIN creg_StockProduct sp ON sp.StockId = s.StockId" +
                "                 WHERE s.RegisterId = %s AND sp.ProductId = %s" +
                "                 GROUP BY s.StockId" +
                "              ) s ON s.StockId = a.StockId",
                distributorId, productId
        );
        StockList result = new StockList();
        loadInto(result, sql);
        return result;
    }

    /**
     * The mode 1 branch reads Quantity1n into history and Quantity2n into volumes for n from 1 up
     * to the size of stockColumns, matching the numbers getProductOverview gives its columns. The
     * plain branch sets a field only when its column is present and not null, so the same code
     * serves every query above, each with its own column set. The item is returned only if isValid
     * accepts it, otherwise null.
     */
    public Stock readItem(Cursor cursor) {
        Stock target = new Stock();
        int c;

        if (this.columnMode == 1) {
            /** ProductId, ProductName, Quantity1.., Quantity2..
             */
            target.type = CursorUtil.getIntOrDefault(cursor, "ProductId", 0);
            target.symbol = CursorUtil.getStringOrDefault(cursor, "ProductName", "");
            target.history = new ArrayList();
            target.volumes = new ArrayList();

            if (this.stockColumns != null) {
                for (int i = 0; i < this.stockColumns.size(); i++) {
                    String fieldName = String.format("Quantity1%s", i + 1);
                    target.history.add(CursorUtil.getDoubleOrDefault(cursor, fieldName, 0.0));
                    fieldName = String.format("Quantity2%s", i + 1);
                    target.volumes.add(CursorUtil.getDoubleOrDefault(cursor, fieldName, 0.0));
                }
            }
        } else {
            /** StockId, ProductId, Quantity, Expiration, RegTime, ModiTime, ServerTime, ProductName, Price
             */
            if ((c = cursor.getColumnIndex("StockId")) > -1 && !cursor.isNull(c)) {
                target.code = cursor.getInt(c);
            }
            if ((c = cursor.getColumnIndex("ProductId")) > -1 && !cursor.isNull(c)) {
                target.type = cursor.getInt(c);
            }
            if ((c = cursor.getColumnIndex("Quantity")) > -1 && !cursor.isNull(c)) {
                target.change = cursor.getDouble(c);
            }
            if ((c = cursor.getColumnIndex("Expiration")) > -1 && !cursor.isNull(c)) {
                target.dateOpen = TextUtil.parseDate(cursor.getString(c), "yyyy-MM-dd");
            }
            if ((c = cursor.getColumnIndex("RegTime")) > -1 && !cursor.isNull(c)) {
                target.dateClose = TextUtil.parseDate(cursor.getString(c), "yyyy-MM-dd'T'HH:mm:ss");
            }
            if ((c = cursor.getColumnIndex("ModiTime")) > -1 && !cursor.isNull(c)) {
                TextUtil.parseDate(cursor.getString(c), "yyyy-MM-dd'T'HH:mm:ss");
            }
            if ((c = cursor.getColumnIndex("ServerTime")) > -1 && !cursor.isNull(c)) {
                target.dateSync = TextUtil.parseDate(cursor.getString(c), "yyyy-MM-dd'T'HH:mm:ss");
            }
            if ((c = cursor.getColumnIndex("ProductName")) > -1 && !cursor.isNull(c)) {
                target.symbol = cursor.getString(c);
            }
            if ((c = cursor.getColumnIndex("Price")) > -1 && !cursor.isNull(c)) {
                target.price = cursor.getDouble(c);
            }
            if ((c = cursor.getColumnIndex("DistributorId")) > -1 && !cursor.isNull(c)) {
                target.volume = cursor.getInt(c);
            }
            if ((c = cursor.getColumnIndex("DistributorName")) > -1 && !cursor.isNull(c)) {
                target.name = cursor.getString(c);
            }
            if ((c = cursor.getColumnIndex("StockName")) > -1 && !cursor.isNull(c)) {
                target.ticker = cursor.getString(c);
            }
        }

        // A null returned here is still added to the list by loadInto.
        return target.isValid() ? target : null;
    }

}
