/*
 * Maps rows of the ord_Product table to OrderBalance objects and back in SQLite. Reads run select
 * → query → loadInto → readRow, building SQL from the product-joined customSelect, a WHERE built
 * from OrderRefund criteria, and an ORDER BY. Writes use either cached compiled statements
 * (insertRow and updateRow with bindInsert and bindUpdate) or ContentValues (insertAndGetId with
 * toContentValues). The cached statements live in inherited fields and stay open across calls
 * until closeInsertStatement or closeUpdateStatement is called, so a batch of writes ends with
 * those calls.
 */
package sk.alsato.tanzanit.campaign2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.CursorUtil;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.f.order.OrderBalance;
import sk.alsato.tanzanit.f.order.OrderBalanceList;
import sk.alsato.tanzanit.f.order.OrderRefund;

public class OrderProductDao extends TableDao {
    /**
     * Passes a null database, so the database must be supplied before any query or write, because
     * every method here dereferences it.
     */
    public OrderProductDao() {
        this(null);
    }

    public OrderProductDao(TanzanitDatabase database) {
        super.setDatabase(database);
        tableName = "ord_Product";

        // The INNER JOIN to pr_Product supplies the ProductName that readRow reads, and it drops
        // any ord_Product row whose ProductId has no match in pr_Product.
        customSelect = String.format("" +
                "       SELECT a.*, " +
                "      p.Name AS ProductName " +
                " FROM %s a " +
                " INNER JOIN pr_Product p ON p.ProductId = a.ProductId", tableName);

        // Default sort used by select; ordering by SQLite's implicit row id returns rows in row-id
        // order.
        defaultOrder = "a.rowId";
    }

    /**
     * Empty hook that loadInto runs after each load, once the cursor is closed; a subclass can
     * override it to post-process the list.
     */
    public void afterLoad(OrderBalanceList items) {
    }

    /**
     * Compiles the INSERT once and keeps it in insertStatement, so later calls only rebind values.
     * The column order must match the indices in bindInsert: sixteen value columns at 1–16, then
     * OrderId at 17 and ProductId at 18. Returns the new row id from executeInsert, which is -1 if
     * the insert fails.
     */
    public long insertRow(OrderBalance item) {
        if (insertStatement == null) {
            String sql = "INSERT INTO " + tableName + " (" +
                    "QuantityUnit,QuantityBonus,Discount,Price,CampaignId,Amount,AmountCreditNote,DiscountUnit,DiscountUnitUser,DiscountBonus,DiscountBonusUser,RegTime,ModiTime,ServerTime,Block,CampaignProductTypeId" +
                    ",OrderId,ProductId" +
                    ") VALUES (" +
                    "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?" +
                    ")";
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        // Clears the values left from the previous call so that no stale binding carries over.
        insertStatement.clearBindings();
        bindInsert(insertStatement, item);
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement != null) insertStatement.close();
        insertStatement = null;
    }

    /**
     * Uses the same caching as insertRow, with the key columns moved into the WHERE clause. They
     * are still placeholders 17 and 18, so bindUpdate uses the same index layout as bindInsert.
     * Returns the number of rows changed, which is 0 when no row matches the OrderId and ProductId
     * pair.
     */
    public int updateRow(OrderBalance item) {
        if (updateStatement == null) {
            String sql = "UPDATE " + tableName + " SET " +
                    "QuantityUnit=?,QuantityBonus=?,Discount=?,Price=?,CampaignId=?,Amount=?,AmountCreditNote=?,DiscountUnit=?,DiscountUnitUser=?,DiscountBonus=?,DiscountBonusUser=?,RegTime=?,ModiTime=?,ServerTime=?,Block=?,CampaignProductTypeId=?" +
                    " WHERE OrderId=? AND ProductId=?";
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        bindUpdate(updateStatement, item);
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) updateStatement.close();
        updateStatement = null;
    }

    /**
     * Adds a criterion only when its value is positive, except orderId, which is added whenever it
     * is non-zero, so a negative order id also filters. For example, campaignId 5 and productId 12
     * with all other fields 0 give "a.CampaignId = 5" and "a.ProductId = 12", which the inherited
     * buildWhere(refund, conditions) turns into the final clause. A null refund yields "", so
     * query adds no WHERE.
     */
    public String buildWhere(OrderRefund refund) {
        String result = "";
        ArrayList<String> conditions;
        if (refund != null) {
            conditions = new ArrayList<>();
            if (refund.campaignId > 0) conditions.add(String.format("a.CampaignId = %d", refund.campaignId));
            if (refund.block > 0) conditions.add(String.format("a.Block = %d", refund.block));
            if (refund.campaignProductTypeId > 0) conditions.add(String.format("a.CampaignProductTypeId = %d", refund.campaignProductTypeId));
            if (refund.orderId != 0) conditions.add(String.format("a.OrderId = %d", refund.orderId));
            if (refund.productId > 0) conditions.add(String.format("a.ProductId = %d", refund.productId));
            result = buildWhere(refund, conditions);
        }
        return result;
    }

    public void deleteByOrderId(int orderId) {
        String sql = String.format("DELETE FROM %s WHERE OrderId = ?", tableName);
        // The order id is passed as a bound string argument instead of being formatted into the
        // SQL.
        database.execute(sql, new String[]{String.valueOf(orderId)});
    }

    public OrderBalanceList select(OrderRefund criteria) {
        return query(criteria, defaultOrder);
    }

    /**
     * The constructor sets customSelect, so the plain SELECT a.* branch runs only if it is later
     * cleared; without the join, readRow sets productName to "". A null or empty order leaves out
     * ORDER BY. For example, criteria with only orderId 7 and order "a.rowId" give the joined
     * SELECT, then a WHERE built from "a.OrderId = 7", then " ORDER BY a.rowId".
     */
    public OrderBalanceList query(OrderRefund criteria, String order) {
        String sql = (!TextUtil.isEmpty(customSelect) ? customSelect : String.format("SELECT a.* FROM %s a", tableName));
        String where = buildWhere(criteria);
        if (TextUtil.isEmpty(order)) order = null;
        String orderBy = order;
        sql = String.format("%s%s%s",
                sql,
                (!TextUtil.isEmpty(where) ? String.format(" WHERE %s", where) : ""),
                (!TextUtil.isEmpty(orderBy) ? String.format(" ORDER BY %s", orderBy) : ""));

        OrderBalanceList items = new OrderBalanceList();
        loadInto(items, sql);
        return items;
    }

    public void loadInto(OrderBalanceList items, String sql) {
        Cursor cursor = this.rawQuery(sql);
        try {
            // An empty result skips the loop; otherwise every row goes through readRow in cursor
            // order.
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        OrderBalance item = readRow(cursor);
                        items.add(item);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            // Closing in finally releases the cursor even when readRow throws, and afterLoad runs
            // only after a read that completes.
            cursor.close();
        }
        afterLoad(items);
    }

    /**
     * Unlike insertRow, this goes through toContentValues, so columns named in ignoredColumns are
     * not written and a null regTime or serverTime becomes the current time. The long row id from
     * insert, which is -1 on failure, is narrowed to int.
     */
    public int insertAndGetId(OrderBalance item) {
        ContentValues values = toContentValues(item, true);
        return (int) database.getDatabase().insert(tableName, null, values);
    }

    /**
     * The bind order must match the column list in insertRow. ModiTime at 13 is always the current
     * time, whatever item.modiTime holds, while regTime and serverTime are formatted from the item
     * as they are.
     */
    public void bindInsert(SQLiteStatement stmt, OrderBalance item) {
        stmt.bindDouble(1, item.quantity);
        stmt.bindDouble(2, item.bonusQuantity);
        stmt.bindDouble(3, item.discount);
        stmt.bindDouble(4, item.price);
        stmt.bindLong(5, item.campaignId);
        stmt.bindDouble(6, item.amount);
        stmt.bindDouble(7, item.amountCreditNote);
        stmt.bindDouble(8, item.discountUnit);
        stmt.bindDouble(9, item.discountUnitUser);
        stmt.bindDouble(10, item.discountBonus);
        stmt.bindDouble(11, item.discountBonusUser);
        stmt.bindString(12, TextUtil.formatDate(item.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(13, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(14, TextUtil.formatDate(item.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(15, item.block);
        stmt.bindLong(16, item.campaignProductTypeId);
        stmt.bindLong(17, item.orderId);
        stmt.bindLong(18, item.productId);
    }

    /**
     * The indices match updateRow's SET list, with 17 and 18 feeding the WHERE key; ModiTime is
     * stamped with the current time here as well.
     */
    public void bindUpdate(SQLiteStatement stmt, OrderBalance item) {
        stmt.bindDouble(1, item.quantity);
        stmt.bindDouble(2, item.bonusQuantity);
        stmt.bindDouble(3, item.discount);
        stmt.bindDouble(4, item.price);
        stmt.bindLong(5, item.campaignId);
        stmt.bindDouble(6, item.amount);
        stmt.bindDouble(7, item.amountCreditNote);
        stmt.bindDouble(8, item.discountUnit);
        stmt.bindDouble(9, item.discountUnitUser);
        stmt.bindDouble(10, item.discountBonus);
        stmt.bindDouble(11, item.discountBonusUser);
        stmt.bindString(12, TextUtil.formatDate(item.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(13, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(14, TextUtil.formatDate(item.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(15, item.block);
        stmt.bindLong(16, item.campaignProductTypeId);
        stmt.bindLong(17, item.orderId);
        stmt.bindLong(18, item.productId);
    }

    // includeAll is not consulted; every column not listed in ignoredColumns is written
    public ContentValues toContentValues(OrderBalance item, boolean includeAll) {
        ContentValues values = new ContentValues();
        if (ignoredColumns == null || !ignoredColumns.contains("QuantityUnit")) values.put("QuantityUnit", item.quantity);
        if (ignoredColumns == null || !ignoredColumns.contains("QuantityBonus")) values.put("QuantityBonus", item.bonusQuantity);
        if (ignoredColumns == null || !ignoredColumns.contains("Discount")) values.put("Discount", item.discount);
        if (ignoredColumns == null || !ignoredColumns.contains("Price")) values.put("Price", item.price);
        if (ignoredColumns == null || !ignoredColumns.contains("CampaignId")) values.put("CampaignId", item.campaignId);
        if (ignoredColumns == null || !ignoredColumns.contains("Amount")) values.put("Amount", item.amount);
        if (ignoredColumns == null || !ignoredColumns.contains("AmountCreditNote")) values.put("AmountCreditNote", item.amountCreditNote);
        if (ignoredColumns == null || !ignoredColumns.contains("DiscountUnit")) values.put("DiscountUnit", item.discountUnit);
        if (ignoredColumns == null || !ignoredColumns.contains("DiscountUnitUser")) values.put("DiscountUnitUser", item.discountUnitUser);
        if (ignoredColumns == null || !ignoredColumns.contains("DiscountBonus")) values.put("DiscountBonus", item.discountBonus);
        if (ignoredColumns == null || !ignoredColumns.contains("DiscountBonusUser")) values.put("DiscountBonusUser", item.discountBonusUser);
        // A null regTime or serverTime is replaced with the current time, so both columns get a
        // timestamp even when the item has none; ModiTime is always set to the current time.
        if (ignoredColumns == null || !ignoredColumns.contains("RegTime")) values.put("RegTime", TextUtil.formatDate(item.regTime != null ? item.regTime : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (ignoredColumns == null || !ignoredColumns.contains("ModiTime")) values.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (ignoredColumns == null || !ignoredColumns.contains("ServerTime")) values.put("ServerTime", TextUtil.formatDate(item.serverTime != null ? item.serverTime : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (ignoredColumns == null || !ignoredColumns.contains("Block")) values.put("Block", item.block);
        if (ignoredColumns == null || !ignoredColumns.contains("CampaignProductTypeId")) values.put("CampaignProductTypeId", item.campaignProductTypeId);
        if (ignoredColumns == null || !ignoredColumns.contains("OrderId")) values.put("OrderId", item.orderId);
        if (ignoredColumns == null || !ignoredColumns.contains("ProductId")) values.put("ProductId", item.productId);
        return values;
    }

    /**
     * Reads a column only when the cursor has it (getColumnIndex returns -1 otherwise) and its
     * value is not NULL; otherwise the OrderBalance field keeps its default. The same reader
     * therefore serves both the joined SELECT and the plain one.
     */
    public OrderBalance readRow(Cursor cursor) {
        OrderBalance item = new OrderBalance();
        int i;
        if ((i = cursor.getColumnIndex("QuantityUnit")) > -1 && !cursor.isNull(i))
            item.quantity = cursor.getDouble(i);
        if ((i = cursor.getColumnIndex("QuantityBonus")) > -1 && !cursor.isNull(i))
            item.bonusQuantity = cursor.getDouble(i);
        if ((i = cursor.getColumnIndex("Discount")) > -1 && !cursor.isNull(i))
            item.discount = cursor.getDouble(i);
        if ((i = cursor.getColumnIndex("Price")) > -1 && !cursor.isNull(i))
            item.price = cursor.getDouble(i);
        if ((i = cursor.getColumnIndex("CampaignId")) > -1 && !cursor.isNull(i))
            item.campaignId = cursor.getInt(i);
        if ((i = cursor.getColumnIndex("Amount")) > -1 && !cursor.isNull(i))
            item.amount = cursor.getDouble(i);
        if ((i = cursor.getColumnIndex("AmountCreditNote")) > -1 && !cursor.isNull(i))
            item.amountCreditNote = cursor.getDouble(i);
        if ((i = cursor.getColumnIndex("DiscountUnit")) > -1 && !cursor.isNull(i))
            item.discountUnit = cursor.getDouble(i);
        if ((i = cursor.getColumnIndex("DiscountUnitUser")) > -1 && !cursor.isNull(i))
            item.discountUnitUser = cursor.getDouble(i);
        if ((i = cursor.getColumnIndex("DiscountBonus")) > -1 && !cursor.isNull(i))
            item.discountBonus = cursor.getDouble(i);
        if ((i = cursor.getColumnIndex("DiscountBonusUser")) > -1 && !cursor.isNull(i))
            item.discountBonusUser = cursor.getDouble(i);
        if ((i = cursor.getColumnIndex("RegTime")) > -1 && !cursor.isNull(i))
            item.regTime = TextUtil.parseDate(cursor.getString(i), "yyyy-MM-dd'T'HH:mm:ss");
        if ((i = cursor.getColumnIndex("ModiTime")) > -1 && !cursor.isNull(i))
            item.modiTime = TextUtil.parseDate(cursor.getString(i), "yyyy-MM-dd'T'HH:mm:ss");
        if ((i = cursor.getColumnIndex("ServerTime")) > -1 && !cursor.isNull(i))
            item.serverTime = TextUtil.parseDate(cursor.getString(i), "yyyy-MM-dd'T'HH:mm:ss");
        if ((i = cursor.getColumnIndex("Block")) > -1 && !cursor.isNull(i))
            item.block = cursor.getInt(i);
        if ((i = cursor.getColumnIndex("CampaignProductTypeId")) > -1 && !cursor.isNull(i))
            item.campaignProductTypeId = cursor.getInt(i);
        if ((i = cursor.getColumnIndex("OrderId")) > -1 && !cursor.isNull(i))
            item.orderId = cursor.getInt(i);
        if ((i = cursor.getColumnIndex("ProductId")) > -1 && !cursor.isNull(i))
            item.productId = cursor.getInt(i);
        // ProductName comes from the pr_Product join and fills both productName and sortKey, or ""
        // when the column is absent.
        item.sortKey = item.productName = CursorUtil.getStringOrDefault(cursor, "ProductName", "");
        item.state = -1;
        // A row that fails isValid comes back as null instead of an object.
        if (!item.isValid()) return null;
        return item;
    }
}
