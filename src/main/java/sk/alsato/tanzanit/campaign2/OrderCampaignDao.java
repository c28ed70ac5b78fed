/*
 * Reads and writes order-campaign rows in ord_Campaign, each linking an order to a campaign with
 * amounts, discounts and timestamps. Queries run through selectWithOrder, which takes the joined
 * campaign and group select, adds filters from buildWhereClause and passes the SQL to queryInto.
 * There readCursor turns each row into an OrderItem, and rows it rejects are left out. Writes go
 * through lazily compiled insert and update statements, which are kept and reused until the
 * matching close method runs, or through insertRow with ContentValues. Timestamps are stored as
 * text in the yyyy-MM-dd'T'HH:mm:ss pattern.
 */
package sk.alsato.tanzanit.campaign2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import d.a.a.util.CursorUtil;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.f.order.OrderExtension;
import sk.alsato.tanzanit.f.order.OrderItem;
import sk.alsato.tanzanit.f.order.OrderItemList;

public class OrderCampaignDao extends TableDao {
    public OrderCampaignDao() {
        this(null);
    }

    public OrderCampaignDao(TanzanitDatabase db) {
        super();

        super.setDatabase(db);
        super.tableName = "ord_Campaign";
        // The INNER JOIN drops any link row whose CampaignId has no camp_Campaign entry. The LEFT
        // JOINs keep rows outside any group, with MasterId and MasterName as NULL. A campaign
        // listed in several camp_Group rows yields one result row per group. camp_Campaign is
        // joined a second time, as ccg, to fetch the master campaign's name.
        super.customSelect = String.format("" +
                "     SELECT a.*," +
                "       c.Name AS CampaignName, c.TypeId, c.ValidFrom, c.ValidTo, c.Alone, c.EditAllow, c.PowerEdit, c.RangeTypeId, c.DiffProduct," +
                "       cg.MasterId," +
                "       ccg.Name AS MasterName" +
                "  FROM %s a" +
                "  INNER JOIN camp_Campaign c ON c.CampaignId = a.CampaignId" +
                " LEFT OUTER JOIN camp_Group cg ON cg.CampaignId = a.CampaignId" +
                " LEFT OUTER JOIN camp_Campaign ccg ON ccg.CampaignId = cg.MasterId",
                tableName);
        // Sorts select results by the link table's SQLite rowid.
        super.defaultOrder = "a.rowId";
    }

    /**
     * Hook that queryInto calls after the cursor is closed; it is empty here, so results are
     * returned as read.
     */
    public void afterQuery(OrderItemList items) {
    }

    public long insertCampaign(OrderItem item) {
        // Compiled once and reused; closeInsertStatement releases it, and the next call then
        // compiles it again.
        if(insertStatement == null) {
            String sql = "INSERT INTO " + tableName +
                    " (Amount,AmountCreditNote,Discount,DiscountUser,RegTime,ModiTime,ServerTime,OrderId,CampaignId)" +
                    " VALUES (?,?,?,?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sql);
        }

        // Clears the previous item's values before all nine parameters are bound again.
        insertStatement.clearBindings();
        bindInsertArgs(insertStatement, item);
        // Returns the new row id, or -1 when SQLite reports a failed insert.
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if(insertStatement != null) {
            insertStatement.close();
            // Nulling the field makes the next insertCampaign recompile instead of reusing a
            // closed statement.
            insertStatement = null;
        }
    }

    /**
     * Both key columns are in the WHERE clause. Binding indexes 8 and 9 supply item.orderId and
     * item.campaignId.
     */
    public int updateCampaign(OrderItem item) {
        if(updateStatement == null) {
            String sql = "UPDATE " + tableName +
                    " SET Amount=?,AmountCreditNote=?,Discount=?,DiscountUser=?,RegTime=?,ModiTime=?,ServerTime=?" +
                    " WHERE OrderId=? AND CampaignId=?";
            updateStatement = database.getDatabase().compileStatement(sql);
        }

        updateStatement.clearBindings();
        bindUpdateArgs(updateStatement, item);
        // Returns the number of rows changed, which is 0 when no row has this OrderId and
        // CampaignId pair.
        return updateStatement.executeUpdateDelete();
    }
    public void closeUpdateStatement() {
        if(updateStatement != null) {
            updateStatement.close();
            updateStatement = null;
        }
    }

    /**
     * Turns OrderExtension values into SQL conditions. A nonzero extraFlagA, negative values
     * included, filters by OrderId, and only a positive extraFlagB filters by CampaignId. The list
     * is then handed, with the extensions, to the inherited buildWhere. Null extensions give an
     * empty result, so the query has no WHERE. Example: extraFlagA=12 and extraFlagB=0 put only
     * "a.OrderId = 12" in the list.
     */
    public String buildWhereClause(OrderExtension extensions) {
        String result = "";
        if(extensions != null) {
            ArrayList<String> whereList = new ArrayList<>();

            if(extensions.extraFlagA != 0) {
                whereList.add(String.format("a.OrderId = %d", extensions.extraFlagA));
            }

            if(extensions.extraFlagB > 0) {
                whereList.add(String.format("a.CampaignId = %d", extensions.extraFlagB));
            }

            result = buildWhere(extensions, whereList);
        }

        return result;
    }

    /**
     * Removes every campaign link of one order; the id is passed as a bound argument rather than
     * formatted into the SQL.
     */
    public void deleteByOrderId(int id) {
        database.execute(String.format("DELETE FROM %s WHERE OrderId = ?", tableName), new String[] { String.valueOf(id) });
    }

    public OrderItemList select(OrderExtension extensions) {
        return selectWithOrder(extensions, this.defaultOrder);
    }

    /**
     * Uses customSelect when it is set, as the constructor does, and otherwise a plain SELECT from
     * the table. WHERE and ORDER BY are appended only when their text is non-empty, so an empty
     * orderBy leaves the order to SQLite.
     */
    public OrderItemList selectWithOrder(OrderExtension extensions, String orderBy) {
        String select = String.format("SELECT a.* FROM %s a", tableName);
        if(!TextUtil.isEmpty(customSelect)) {
            select = customSelect;
        }

        String where = buildWhereClause(extensions);
        OrderItemList items = new OrderItemList();
        queryInto(items, String.format(
                "%s%s%s",
                select,
                TextUtil.isEmpty(where) ? "" : String.format(" WHERE %s", where),
                TextUtil.isEmpty(orderBy)
                        ? "" : String.format(" ORDER BY %s", orderBy))
        );
        return items;
    }

    public void queryInto(OrderItemList items, String query) {
        android.database.Cursor cursor = rawQuery(query);

        try {
            // An empty result skips the loop, and rows for which readCursor returns null are not
            // added.
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        OrderItem item = readCursor(cursor);
                        if (item != null) {
                            items.add(item);
                        }
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            // Closed in finally so the cursor is released even when readCursor throws.
            cursor.close();
        }

        afterQuery(items);
    }

    /**
     * Writes through ContentValues instead of the compiled statement, so ignoredColumns and the
     * null-time fallbacks of toContentValues apply here. SQLiteDatabase.insert returns -1 on
     * failure, which stays -1 after the cast to int.
     */
    public int insertRow(OrderItem item) {
        ContentValues values = toContentValues(item, true);

        long id = database.getDatabase().insert(tableName, null, values);
        return (int) id;
    }

    /**
     * The order must match the INSERT column list. item.orderId goes to OrderId and item.campaignId
     * goes to CampaignId.
     */
    public void bindInsertArgs(SQLiteStatement statement, OrderItem item) {
        statement.bindDouble(1, item.amount);
        statement.bindDouble(2, item.amountCreditNote);
        statement.bindDouble(3, item.discount);
        statement.bindDouble(4, item.discountUser);
        statement.bindString(5, TextUtil.formatDate(item.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime takes the current time rather than item.modiTime, so every statement write
        // stamps the moment of saving.
        statement.bindString(6, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(7, TextUtil.formatDate(item.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(8, item.orderId);
        statement.bindLong(9, item.campaignId);
    }

    /**
     * Binds the same way as bindInsertArgs, because the UPDATE lists the same seven value columns
     * first and its WHERE keys OrderId and CampaignId last. Changing either SQL string needs the
     * matching change here.
     */
    public void bindUpdateArgs(SQLiteStatement statement, OrderItem item) {
        statement.bindDouble(1, item.amount);
        statement.bindDouble(2, item.amountCreditNote);
        statement.bindDouble(3, item.discount);
        statement.bindDouble(4, item.discountUser);
        statement.bindString(5, TextUtil.formatDate(item.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(6, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(7, TextUtil.formatDate(item.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(8, item.orderId);
        statement.bindLong(9, item.campaignId);
    }

    /**
     * A null ignoredColumns writes every column. Unlike the statement binders, a null regTime
     * or serverTime falls back to the current time here. ModiTime is always now.
     */
    public ContentValues toContentValues(OrderItem item, boolean create) {
        ContentValues result = new ContentValues();

        // Each column is written unless its exact name appears in ignoredColumns, so callers can
        // leave chosen columns out of the row.
        if(ignoredColumns == null || !ignoredColumns.contains("Amount")) {
            result.put("Amount", item.amount);
        }

        if(ignoredColumns == null || !ignoredColumns.contains("AmountCreditNote")) {
            result.put("AmountCreditNote", item.amountCreditNote);
        }

        if(ignoredColumns == null || !ignoredColumns.contains("Discount")) {
            result.put("Discount", item.discount);
        }

        if(ignoredColumns == null || !ignoredColumns.contains("DiscountUser")) {
            result.put("DiscountUser", item.discountUser);
        }

        if(ignoredColumns == null || !ignoredColumns.contains("RegTime")) {
            Date createdDate = item.regTime;
            result.put("RegTime", TextUtil.formatDate(createdDate == null ? Calendar.getInstance().getTime() : createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        }

        if(ignoredColumns == null || !ignoredColumns.contains("ModiTime")) {
            result.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        }

        if(ignoredColumns == null || !ignoredColumns.contains("ServerTime")) {
            Date deliveryDate = item.serverTime;
            result.put("ServerTime", TextUtil.formatDate(deliveryDate == null ? Calendar.getInstance().getTime() : deliveryDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        }

        if(ignoredColumns == null || !ignoredColumns.contains("OrderId")) {
            result.put("OrderId", item.orderId);
        }

        if(ignoredColumns == null || !ignoredColumns.contains("CampaignId")) {
            result.put("CampaignId", item.campaignId);
        }

        return result;
    }

    /**
     * getColumnIndex gives -1 for a column absent from the result set. The guards therefore let
     * this reader serve both the plain SELECT a.* and the joined select, and a missing or NULL
     * column keeps the OrderItem default. Returns null when isValid rejects the item, and
     * queryInto skips that row.
     */
    public OrderItem readCursor(Cursor cursor) {
        OrderItem item = new OrderItem();
        int i;

        i = cursor.getColumnIndex("Amount");
        if(i > -1 && !cursor.isNull(i)) {
            item.amount = cursor.getDouble(i);
        }

        i = cursor.getColumnIndex("AmountCreditNote");
        if(i > -1 && !cursor.isNull(i)) {
            item.amountCreditNote = cursor.getDouble(i);
        }

        i = cursor.getColumnIndex("Discount");
        if(i > -1 && !cursor.isNull(i)) {
            item.discount = cursor.getDouble(i);
        }

        i = cursor.getColumnIndex("DiscountUser");
        if(i > -1 && !cursor.isNull(i)) {
            item.discountUser = cursor.getDouble(i);
        }

        i = cursor.getColumnIndex("RegTime");
        if(i > -1 && !cursor.isNull(i)) {
            // Parsed with the same pattern that the writers use to format it.
            item.regTime = TextUtil.parseDate(cursor.getString(i), "yyyy-MM-dd'T'HH:mm:ss");
        }

        i = cursor.getColumnIndex("ModiTime");
        if(i > -1 && !cursor.isNull(i)) {
            item.modiTime = TextUtil.parseDate(cursor.getString(i), "yyyy-MM-dd'T'HH:mm:ss");
        }

        i = cursor.getColumnIndex("ServerTime");
        if(i > -1 && !cursor.isNull(i)) {
            item.serverTime = TextUtil.parseDate(cursor.getString(i), "yyyy-MM-dd'T'HH:mm:ss");
        }

        i = cursor.getColumnIndex("OrderId");
        if(i > -1 && !cursor.isNull(i)) {
            item.orderId = cursor.getInt(i);
        }

        i = cursor.getColumnIndex("CampaignId");
        if(i > -1 && !cursor.isNull(i)) {
            item.campaignId = cursor.getInt(i);
        }

        // Columns from the joined campaign and group tables are read with 0, empty string or null
        // as defaults; MasterId and MasterName are NULL for campaigns outside any group.
        item.masterId = CursorUtil.getIntOrDefault(cursor, "MasterId", 0);
        item.masterName = CursorUtil.getStringOrDefault(cursor, "MasterName", "");
        item.campaignName = CursorUtil.getStringOrDefault(cursor, "CampaignName", "");
        item.typeId = CursorUtil.getIntOrDefault(cursor, "TypeId", 0);
        // ValidFrom and ValidTo use a date-only pattern, unlike the stored timestamps.
        item.startDate = CursorUtil.getDateOrDefault(cursor, "ValidFrom", null, "yyyy-MM-dd");
        item.endDate = CursorUtil.getDateOrDefault(cursor, "ValidTo", null, "yyyy-MM-dd");
        // read but not stored
        CursorUtil.getIntOrDefault(cursor, "Alone", 0);
        item.editAllow = CursorUtil.getIntOrDefault(cursor, "EditAllow", 0);
        item.powerEdit = CursorUtil.getIntOrDefault(cursor, "PowerEdit", 0);
        // read but not stored
        CursorUtil.getIntOrDefault(cursor, "RangeTypeId", 0);
        item.diffProduct = CursorUtil.getIntOrDefault(cursor, "DiffProduct", 0);

        return item.isValid() ? item : null;
    }
}
