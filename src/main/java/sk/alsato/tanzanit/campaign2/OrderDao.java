package sk.alsato.tanzanit.campaign2;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.CursorUtil;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.codelist.ZipCodeDao;
import sk.alsato.tanzanit.f.order.Order;
import sk.alsato.tanzanit.f.order.OrderAddress;
import sk.alsato.tanzanit.f.order.OrderBalance;
import sk.alsato.tanzanit.f.order.OrderBalanceList;
import sk.alsato.tanzanit.f.order.OrderDiscount;
import sk.alsato.tanzanit.f.order.OrderExtension;
import sk.alsato.tanzanit.f.order.OrderFilter;
import sk.alsato.tanzanit.f.order.OrderItemList;
import sk.alsato.tanzanit.f.order.OrderList;
import sk.alsato.tanzanit.f.order.OrderPaymentList;
import sk.alsato.tanzanit.f.order.OrderRefund;
import sk.alsato.tanzanit.f.order.RideList;
import sk.alsato.tanzanit.f.order.Ticket;

/**
 * Orders (ord_Order) with their register, campaigns, products, rides and persons. depth or mode
 * above 0, or rowCount 1 as in the other DAOs, makes findByFilter load those children too; findById
 * always loads them.
 */
public class OrderDao extends TableDao {
    public int depth;
    public int mode;
    /**
     * Above 0 loads the child rows too, like depth.
     */
    public int loadLevel;

    public OrderDao() {
        this(null);
    }

    public OrderDao(TanzanitDatabase database) {
        super.setDatabase(database);
        tableName = "ord_Order";
        customSelect = "SELECT a.*, r.RegisterId AS RegisterId, g.Name AS RegisterName, d.Name AS DistributorName" +
                ", u.FirstName AS UserFirstName, u.LastName AS UserLastName, cc.Code AS Currency, c.Name AS CampaignName" +
                ", (SELECT COUNT(*) FROM ord_Ride x WHERE x.OrderId = a.OrderId AND IFNULL(x.State, 0) != 1) AS ItemCount" +
                ", (SELECT ad.Street FROM reg_RegisterAddress ra JOIN reg_Address ad ON ad.AddressId = ra.AddressId WHERE ra.RegisterId = r.RegisterId AND ra.TypeId = 1 LIMIT 1) AS Street" +
                ", (SELECT ci.Name FROM reg_RegisterAddress ra JOIN reg_Address ad ON ad.AddressId = ra.AddressId JOIN cl_City ci ON ci.CodeId = ad.CityId WHERE ra.RegisterId = r.RegisterId AND ra.TypeId = 1 LIMIT 1) AS CityName" +
                " FROM ord_Order a" +
                " LEFT OUTER JOIN ord_Register r ON r.OrderId = a.OrderId" +
                " LEFT OUTER JOIN reg_Register g ON g.RegisterId = r.RegisterId" +
                " LEFT OUTER JOIN reg_Register d ON d.RegisterId = a.DistributorId" +
                " LEFT OUTER JOIN usr_User u ON u.UserId = a.UserId" +
                " LEFT OUTER JOIN cl_Currency cc ON cc.CodeId = a.CurrencyId" +
                " LEFT OUTER JOIN (SELECT OrderId, MIN(CampaignId) AS CampaignId FROM ord_Campaign GROUP BY OrderId) oc ON oc.OrderId = a.OrderId" +
                " LEFT OUTER JOIN camp_Campaign c ON c.CampaignId = oc.CampaignId";
        defaultOrder = "a.OrderDateNUM DESC, a.NumberOrder DESC";
    }

    // QUERY

    public String buildWhere(OrderFilter filter, ArrayList<String> args) {
        ArrayList<String> where = new ArrayList<>();
        if (filter == null) return "";
        if (filter.id != 0) {
            where.add("a.OrderId = ?");
            args.add(String.valueOf(filter.id));
        }
        if (filter.state > 0) {
            where.add("a.State = ?");
            args.add(String.valueOf(filter.state));
        }
        if (!TextUtil.isEmpty(filter.numberSearch) && !TextUtil.isEmpty(filter.numberSearch.trim())) {
            where.add("a.NumberOrder LIKE ?");
            args.add("%" + filter.numberSearch.trim() + "%");
        }
        if (!TextUtil.isEmpty(filter.number)) {
            where.add("a.NumberOrder = ?");
            args.add(filter.number);
        }
        if (filter.registerId > 0) {
            where.add("EXISTS (SELECT 1 FROM ord_Register x WHERE x.OrderId = a.OrderId AND x.RegisterId = ?)");
            args.add(String.valueOf(filter.registerId));
        }
        if (filter.distributorId > 0) {
            where.add("a.DistributorId = ?");
            args.add(String.valueOf(filter.distributorId));
        }
        if (filter.dateFrom != null) {
            where.add("a.OrderDateNUM >= ?");
            args.add(String.valueOf(TextUtil.toDateKey(filter.dateFrom)));
        }
        if (filter.dateTo != null) {
            where.add("a.OrderDateNUM <= ?");
            args.add(String.valueOf(TextUtil.toDateKey(filter.dateTo)));
        }
        if (filter.userIds != null && filter.userIds.size() > 0) {
            // a user sees his own orders and those of his positions
            String users = String.format("a.UserId IN (%s)", placeholders(filter.userIds.size()));
            for (Integer id : filter.userIds) args.add(String.valueOf(id));
            if (filter.positionIds != null && filter.positionIds.size() > 0) {
                users = String.format("(%s OR a.PositionId IN (%s))", users, placeholders(filter.positionIds.size()));
                for (Integer id : filter.positionIds) args.add(String.valueOf(id));
            }
            where.add(users);
        }
        if (filter.reorderOnly) {
            where.add("a.MasterId > 0");
        }
        if (filter.rideFilter > 0) {
            where.add("EXISTS (SELECT 1 FROM ord_Ride x WHERE x.OrderId = a.OrderId AND x.Distribution = ?)");
            args.add(String.valueOf(filter.rideFilter));
        }
        if (filter.conditions != null) where.addAll(filter.conditions);
        if (!TextUtil.isEmpty(filter.whereClause)) where.add(filter.whereClause);
        return where.size() > 0 ? TextUtils.join(" AND ", where) : "";
    }

    private static String placeholders(int count) {
        ArrayList<String> marks = new ArrayList<>();
        for (int i = 0; i < count; i++) marks.add("?");
        return TextUtils.join(",", marks);
    }

    public OrderList findByFilter(OrderFilter filter) {
        ArrayList<String> args = new ArrayList<>();
        String select = (filter != null && !TextUtil.isEmpty(filter.customSelect)) ? filter.customSelect : customSelect;
        String where = buildWhere(filter, args);
        String order = (filter != null && !TextUtil.isEmpty(filter.orderBy)) ? filter.orderBy : defaultOrder;
        String sql = String.format("%s%s%s%s", select,
                !TextUtil.isEmpty(where) ? " WHERE " + where : "",
                !TextUtil.isEmpty(order) ? " ORDER BY " + order : "",
                pageSize > 0 ? " LIMIT " + pageSize : "");
        OrderList result = new OrderList();
        Cursor cursor = database.getDatabase().rawQuery(sql, args.toArray(new String[0]));
        try {
            if (cursor.moveToFirst()) {
                do {
                    result.add(readRow(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        if (depth > 0 || mode > 0 || loadLevel > 0 || rowCount == 1 || (filter != null && filter.depth > 0)) {
            for (Order order1 : result) loadDetails(order1);
        }
        return result;
    }

    public Order findFirst(OrderFilter filter) {
        OrderList list = findByFilter(filter);
        return list.size() > 0 ? list.get(0) : null;
    }

    public Order findById(int id) {
        OrderFilter filter = new OrderFilter();
        filter.id = id;
        Order order = findFirst(filter);
        if (order != null && depth <= 0 && mode <= 0 && loadLevel <= 0 && rowCount != 1) loadDetails(order);
        return order;
    }

    /**
     * The orders sharing the multiorder id of the given order, or that order alone.
     */
    public OrderList findGroup(int orderId) {
        Order order = findById(orderId);
        OrderList result = new OrderList();
        if (order == null) return result;
        if (order.multiorderId == 0) {
            result.add(order);
            return result;
        }
        OrderFilter filter = new OrderFilter();
        filter.whereClause = "a.MultiorderId = " + order.multiorderId + " AND a.State != 1";
        filter.orderBy = "a.OrderId";
        filter.depth = 1;
        return findByFilter(filter);
    }

    public long countOrders(OrderFilter filter) {
        ArrayList<String> args = new ArrayList<>();
        String where = buildWhere(filter, args);
        String sql = "SELECT COUNT(*) FROM ord_Order a" + (!TextUtil.isEmpty(where) ? " WHERE " + where : "");
        Cursor cursor = database.getDatabase().rawQuery(sql, args.toArray(new String[0]));
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Loads the register link, campaigns, products, rides and persons of the order.
     */
    public void loadDetails(Order order) {
        order.registerLink = new RegisterDao(database).findByOrderId(order.id);
        OrderExtension extension = new OrderExtension();
        extension.extraFlagA = order.id;
        order.items = new OrderCampaignDao(database).select(extension);
        OrderRefund refund = new OrderRefund();
        refund.orderId = order.id;
        order.balances = new OrderProductDao(database).select(refund);
        for (OrderBalance balance : order.balances) {
            // the screen edits discount1 and shows name; the sums are the screen's own
            balance.name = balance.productName;
            balance.discount1 = balance.discount;
            // -1: no discount typed yet, the stored one stands
            balance.discount1Input = balance.discount2Input = -1;
            balance.recalculate();
        }
        RideDao rideDao = new RideDao(database);
        rideDao.rowCount = 1;
        Ticket ticket = new Ticket();
        ticket.pool = order.id;
        order.rides = rideDao.findRides(ticket);
        OrderDiscount discount = new OrderDiscount();
        discount.orderId = order.id;
        order.payments = new OrderPersonDao(database).find(discount);
        // the compensation type's name from its code list, as the picker gives it
        Classifier compensation = order.compensationId > 0 ? new ZipCodeDao(database, Classifier.ClOrderCompType).findById(order.compensationId) : null;
        if (compensation != null) order.compensationType = compensation.name;
        Classifier type = new ZipCodeDao(database, 25).findById(order.typeId);
        if (type != null) order.typeName = type.name;
        if (order.registerLink != null && order.registerLink.registerId > 0 && order.addressId == 0)
            order.addressId = order.registerLink.addressId;
        order.rideCount = order.rides.size();
        order.recountItems();
    }

    public Order readRow(Cursor c) {
        Order o = new Order();
        int i;
        if ((i = c.getColumnIndex("OrderId")) > -1 && !c.isNull(i)) o.id = c.getInt(i);
        if ((i = c.getColumnIndex("TypeId")) > -1 && !c.isNull(i)) o.typeId = c.getInt(i);
        if ((i = c.getColumnIndex("NumberOrder")) > -1 && !c.isNull(i)) o.number = c.getString(i);
        if ((i = c.getColumnIndex("DistributorId")) > -1 && !c.isNull(i)) o.distributorId = c.getInt(i);
        if ((i = c.getColumnIndex("DistributorCodeId")) > -1 && !c.isNull(i)) o.distributorCodeId = c.getInt(i);
        if ((i = c.getColumnIndex("CompensationId")) > -1 && !c.isNull(i)) o.compensationId = c.getInt(i);
        if ((i = c.getColumnIndex("CompensationValue")) > -1 && !c.isNull(i)) o.compensationValue = c.getDouble(i);
        if ((i = c.getColumnIndex("CompensationState")) > -1 && !c.isNull(i)) o.compensationState = c.getInt(i);
        if ((i = c.getColumnIndex("CompensationNote")) > -1 && !c.isNull(i)) o.compensationNote = c.getString(i);
        if ((i = c.getColumnIndex("PersonName")) > -1 && !c.isNull(i)) o.personName = c.getString(i);
        if ((i = c.getColumnIndex("PersonEmail")) > -1 && !c.isNull(i)) o.personEmail = c.getString(i);
        if ((i = c.getColumnIndex("TransferCode")) > -1 && !c.isNull(i)) o.transferCode = c.getString(i);
        if ((i = c.getColumnIndex("Note")) > -1 && !c.isNull(i)) o.note = c.getString(i);
        if ((i = c.getColumnIndex("Draft")) > -1 && !c.isNull(i)) o.state = c.getInt(i);
        if ((i = c.getColumnIndex("UserId")) > -1 && !c.isNull(i)) o.userId = c.getInt(i);
        if ((i = c.getColumnIndex("OrderDate")) > -1 && !c.isNull(i)) o.orderDate = TextUtil.parseDate(c.getString(i), "yyyy-MM-dd'T'HH:mm:ss");
        if ((i = c.getColumnIndex("SendTime")) > -1 && !c.isNull(i)) o.sendTime = TextUtil.parseDate(c.getString(i), "yyyy-MM-dd'T'HH:mm:ss");
        if ((i = c.getColumnIndex("Amount")) > -1 && !c.isNull(i)) o.amount = c.getDouble(i);
        if ((i = c.getColumnIndex("AmountCreditNote")) > -1 && !c.isNull(i)) o.amountCreditNote = c.getDouble(i);
        if ((i = c.getColumnIndex("ProductAmount")) > -1 && !c.isNull(i)) o.productAmount = c.getDouble(i);
        if ((i = c.getColumnIndex("ProductAmountCreditNote")) > -1 && !c.isNull(i)) o.productAmountCreditNote = c.getDouble(i);
        if ((i = c.getColumnIndex("CurrencyId")) > -1 && !c.isNull(i)) o.currencyId = c.getInt(i);
        if ((i = c.getColumnIndex("RegTime")) > -1 && !c.isNull(i)) o.regTime = TextUtil.parseDate(c.getString(i), "yyyy-MM-dd'T'HH:mm:ss");
        if ((i = c.getColumnIndex("ModiTime")) > -1 && !c.isNull(i)) o.modiTime = TextUtil.parseDate(c.getString(i), "yyyy-MM-dd'T'HH:mm:ss");
        if ((i = c.getColumnIndex("State")) > -1 && !c.isNull(i)) o.status = c.getInt(i);
        if ((i = c.getColumnIndex("StateUser")) > -1 && !c.isNull(i)) o.stateUser = c.getInt(i);
        if ((i = c.getColumnIndex("RideQuantity")) > -1 && !c.isNull(i)) o.rideQuantity = c.getDouble(i);
        if ((i = c.getColumnIndex("RideFeedback")) > -1 && !c.isNull(i)) o.rideFeedback = c.getDouble(i);
        if ((i = c.getColumnIndex("Valid")) > -1 && !c.isNull(i)) o.valid = o.validFlag = c.getInt(i);
        if ((i = c.getColumnIndex("ServerTime")) > -1 && !c.isNull(i)) o.serverTime = c.getString(i);
        if ((i = c.getColumnIndex("MasterId")) > -1 && !c.isNull(i)) o.parentId = c.getInt(i);
        if ((i = c.getColumnIndex("MultiorderId")) > -1 && !c.isNull(i)) o.multiorderId = c.getInt(i);
        if ((i = c.getColumnIndex("WatchDog")) > -1 && !c.isNull(i)) o.watchDog = c.getInt(i);
        if ((i = c.getColumnIndex("PositionId")) > -1 && !c.isNull(i)) o.positionId = c.getInt(i);
        if ((i = c.getColumnIndex("RegisterName")) > -1 && !c.isNull(i)) o.registerName = o.companyName = c.getString(i);
        if ((i = c.getColumnIndex("DistributorName")) > -1 && !c.isNull(i)) o.distributorName = c.getString(i);
        if ((i = c.getColumnIndex("ItemCount")) > -1 && !c.isNull(i)) o.itemCount = o.rideCount = c.getInt(i);
        if ((i = c.getColumnIndex("UserFirstName")) > -1 && !c.isNull(i)) o.userFirstName = c.getString(i);
        if ((i = c.getColumnIndex("UserLastName")) > -1 && !c.isNull(i)) o.userLastName = c.getString(i);
        if ((i = c.getColumnIndex("Currency")) > -1 && !c.isNull(i)) o.currencyCode = c.getString(i);
        if ((i = c.getColumnIndex("CampaignName")) > -1 && !c.isNull(i)) o.campaignName = c.getString(i);
        // the register's address, as the order page shows it after the register's name
        o.addressText = o.firstName = TextUtil.formatAddress(CursorUtil.getStringOrDefault(c, "Street", null), null, CursorUtil.getStringOrDefault(c, "CityName", null), null);
        o.code = o.number;
        o.date = o.orderDate;
        // the list row's colour: the order's state and its rides' ordered and delivered quantities
        o.phase = o.status;
        o.targetAmount = (int) o.rideQuantity;
        o.actualAmount = (int) o.rideFeedback;
        o.ordered = o.rideQuantity;
        o.delivered = o.rideFeedback;
        o.totalDue = o.rideQuantity;
        o.totalPaid = o.rideFeedback;
        o.totalSum = o.productAmount;
        o.totalVolume = o.amount;
        o.sum1 = o.productAmount;
        o.sum2 = o.amount;
        o.registerLink = new OrderAddress();
        if ((i = c.getColumnIndex("RegisterId")) > -1 && !c.isNull(i)) o.registerLink.registerId = c.getInt(i);
        o.registerLink.orderId = o.id;
        o.items = new OrderItemList();
        o.balances = new OrderBalanceList();
        o.rides = new RideList();
        o.payments = new OrderPaymentList();
        o.editable = true;
        o.selectable = o.isEditable(false) ? 1 : 0;
        return o;
    }

    // WRITE

    public ContentValues toContentValues(Order o) {
        ContentValues v = new ContentValues();
        String now = TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", "");
        v.put("OrderId", o.id);
        v.put("TypeId", o.typeId);
        v.put("NumberOrder", !TextUtil.isEmpty(o.number) ? o.number : o.code);
        v.put("DistributorId", o.distributorId);
        v.put("DistributorCodeId", o.distributorCodeId);
        v.put("CompensationId", o.compensationId);
        v.put("CompensationValue", o.compensationValue);
        v.put("CompensationState", o.compensationState);
        v.put("CompensationNote", o.compensationNote);
        v.put("PersonName", o.personName);
        v.put("PersonEmail", o.personEmail);
        v.put("TransferCode", o.transferCode);
        v.put("Note", o.note);
        v.put("Draft", o.state);
        v.put("UserId", o.userId);
        v.put("OrderDate", TextUtil.formatDate(o.orderDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        v.put("OrderDateNUM", o.orderDate != null ? TextUtil.toDateKey(o.orderDate) : 0);
        v.put("SendTime", TextUtil.formatDate(o.sendTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        v.put("Amount", o.amount);
        v.put("AmountCreditNote", o.amountCreditNote);
        v.put("ProductAmount", o.productAmount);
        v.put("ProductAmountCreditNote", o.productAmountCreditNote);
        v.put("CurrencyId", o.currencyId);
        v.put("RegTime", o.regTime != null ? TextUtil.formatDate(o.regTime, "yyyy-MM-dd'T'HH:mm:ss", "") : now);
        v.put("ModiTime", now);
        v.put("State", o.status);
        v.put("StateUser", o.stateUser);
        v.put("RideQuantity", o.rideQuantity);
        v.put("RideFeedback", o.rideFeedback);
        v.put("Valid", o.valid);
        v.put("ServerTime", o.serverTime);
        v.put("MasterId", o.parentId);
        v.put("MultiorderId", o.multiorderId);
        v.put("WatchDog", o.watchDog);
        v.put("PositionId", o.positionId);
        return v;
    }

    /**
     * Replaces the stored order and all its child rows. Returns 1 on success.
     */
    public int writeOrder(Order order) {
        removeOrder(order);
        if (database.getDatabase().insert(tableName, null, toContentValues(order)) == -1) return 0;
        if (order.registerLink != null) {
            order.registerLink.orderId = order.id;
            order.registerLink.save(database);
        }
        if (order.items != null) order.items.assignAll(database, order.id);
        if (order.balances != null) order.balances.assignAll(database, order.id);
        if (order.payments != null) order.payments.assignAll(database, order.id);
        if (order.rides != null) order.rides.assignAll(database, order.id);
        return 1;
    }

    /**
     * Stores a new order with its children (Order.insert).
     */
    public int insert(Order order) {
        return writeOrder(order);
    }

    /**
     * Stores the changes of an order that is not final (Order.update).
     */
    public int update(Order order) {
        return writeOrder(order);
    }

    /**
     * Deletes the order and its child rows.
     */
    public int removeOrder(Order order) {
        new RideDao(database).deleteByOrderId(order.id);
        new OrderProductDao(database).deleteByOrderId(order.id);
        new OrderCampaignDao(database).deleteByOrderId(order.id);
        new OrderPersonDao(database).deleteByOrderId(order.id);
        new RegisterDao(database).deleteByOrderId(order.id);
        return database.getDatabase().delete(tableName, "OrderId = ?", new String[]{String.valueOf(order.id)});
    }

    /**
     * Marks the orders stored with the call as deleted (State 1).
     */
    public int cancelOrdersByCall(int callId) {
        ContentValues v = new ContentValues();
        v.put("State", 1);
        return database.getDatabase().update(tableName, v, "OrderId IN (SELECT OrderId FROM call_Order WHERE CallId = ?)", new String[]{String.valueOf(callId)});
    }

    public int updateDraft(int id, int state) {
        ContentValues v = new ContentValues();
        v.put("Draft", state);
        return database.getDatabase().update(tableName, v, "OrderId = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Stores the server's copy of an order over the local one (Order.load). Returns 0 when the
     * order is not stored.
     */
    public int updateOrder(Order order) {
        if (countOrders(idFilter(order.id)) == 0) return 0;
        return writeOrder(order);
    }

    private static OrderFilter idFilter(int id) {
        OrderFilter filter = new OrderFilter();
        filter.id = id;
        return filter;
    }

    // SYNC

    public int updatePrepared(Order order) {
        if (countOrders(idFilter(order.id)) == 0) return 0;
        return writeOrder(order);
    }

    public long insertPrepared(Order order) {
        return writeOrder(order);
    }
}
