/*
 * Stores and loads rows of the call_Order table, each linking a call to an order by the key pair
 * CallId and OrderId. Reads go through query: it takes customSelect, which joins ord_Order for
 * NumberOrder, adds a WHERE built from the key filter, and passes the SQL to fillList, where
 * readRow turns each cursor row into a CallMedia. Writes use either save with ContentValues from
 * buildValues, or insert and update with cached compiled statements filled by bindInsert and
 * bindUpdate. The close methods release those cached statements.
 */
package sk.alsato.tanzanit.call;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.campaign2.OrderDao;
import sk.alsato.tanzanit.model2.CallMedia;
import sk.alsato.tanzanit.model2.DocumentKeyRecord;
import sk.alsato.tanzanit.model2.MultiorderList;
import sk.alsato.tanzanit.f.order.OrderBalanceComparator;

public class CallOrderDao extends TableDao<CallMedia, DocumentKeyRecord, MultiorderList> {


    public CallOrderDao() {
        this(null);
    }

    public CallOrderDao(TanzanitDatabase database) {
        setDatabase(database);

        tableName = "call_Order";
        // The LEFT OUTER JOIN keeps link rows whose order is absent from ord_Order, and their
        // NumberOrder is then NULL. The alias a is what buildWhere and defaultOrder refer to.
        customSelect = String.format(
                " SELECT a.*," +
                        "         o.NumberOrder AS NumberOrder" +
                        "         FROM %s a" +
                        "     LEFT OUTER JOIN ord_Order o ON o.OrderId = a.OrderId  ",
                tableName);
        defaultOrder = "a.rowId";
    }

    /**
     * Builds the column map that save inserts. A column listed in ignoredColumns is left out of
     * the map. A null createdDate or deletedDate falls back to the current time, and ModiTime is
     * always the current time.
     */
    public ContentValues buildValues(CallMedia c, boolean includeCols) {
        ContentValues values = new ContentValues();
        if (ignoredColumns == null || !ignoredColumns.contains("RegTime")) {
            Date created = c.createdDate != null ? c.createdDate : Calendar.getInstance().getTime();
            String date = TextUtil.formatDate(created, "yyyy-MM-dd'T'HH:mm:ss", "");
            values.put("RegTime", date);
        }
        if (ignoredColumns == null || !ignoredColumns.contains("ModiTime")) {
            String date = TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", "");
            values.put("ModiTime", date);
        }
        if (ignoredColumns == null || !ignoredColumns.contains("ServerTime")) {
            Date deleted = c.deletedDate != null ? c.deletedDate : Calendar.getInstance().getTime();
            String date = TextUtil.formatDate(deleted, "yyyy-MM-dd'T'HH:mm:ss", "");
            values.put("ServerTime", date);
        }
        if (ignoredColumns == null || !ignoredColumns.contains("CallId")) {
            values.put("CallId", c.callId); // pk
        }
        if (ignoredColumns == null || !ignoredColumns.contains("OrderId")) {
            values.put("OrderId", c.mediaId); // pk
        }
        return values;
    }

    /**
     * Overwrites each item's media with a fresh load of order mediaId through a new OrderDao at
     * loadLevel 1. It then sorts that order's balances in place with OrderBalanceComparator.
     */
    public void sortOrders(MultiorderList items) {
        OrderDao dao = new OrderDao();
        dao.loadLevel = 1;
        for (CallMedia c: items) {
            c.media = dao.findById(c.mediaId);
            Collections.sort(c.media.balances, new OrderBalanceComparator());
        }
    }

    /**
     * A field is read only when the cursor has that column and its value is not NULL; otherwise
     * the CallMedia default stays. NumberOrder from the join is not read here. The result is null
     * when isActive() is false.
     */
    public CallMedia readRow(Cursor c) {
        CallMedia call = new CallMedia();

        int index;
        index = c.getColumnIndex("RegTime");
        if (index > -1 && !c.isNull(index)) {
            call.createdDate = TextUtil.parseDate(c.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        index = c.getColumnIndex("ModiTime");
        if (index > -1 && !c.isNull(index)) {
            call.modifiedDate = TextUtil.parseDate(c.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        index = c.getColumnIndex("ServerTime");
        if (index > -1 && !c.isNull(index)) {
            call.deletedDate = TextUtil.parseDate(c.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        index = c.getColumnIndex("CallId");
        if (index > -1 && !c.isNull(index)) {
            call.callId = c.getInt(index); // pk
        }
        index = c.getColumnIndex("OrderId");
        if (index > -1 && !c.isNull(index)) {
            call.mediaId = c.getInt(index); // pk
        }
        call = call.isActive() ? call : null;

        return call;
    }

    /**
     * Empty hook that fillList calls after the cursor is closed.
     */
    public void onLoaded(MultiorderList items) {
    }


    /**
     * The INSERT is compiled once and kept in insertStatement for later calls. clearBindings drops
     * the previous object's values before bindInsert sets all five. The method returns the new
     * rowid, and unlike save it does not run afterSave.
     */
    public long insert(CallMedia object) {
        if (insertStatement == null) {
            String sql = "INSERT INTO " + tableName +
                    " (RegTime,ModiTime,ServerTime,CallId,OrderId)" +
                    " VALUES (?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        insertStatement.clearBindings();
        bindInsert(insertStatement, object);
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
            insertStatement = null;
        }
    }

    /**
     * Uses the same caching as insert. The key pair sits in the WHERE, so only the row for this
     * CallId and OrderId changes. Returns the number of rows changed.
     */
    public int update(CallMedia object) {
        if (updateStatement == null) {
            String sql = "UPDATE " + tableName +
                    " SET RegTime=?,ModiTime=?,ServerTime=?" +
                    " WHERE CallId=? AND OrderId=?";
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        bindUpdate(updateStatement, object);
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
            updateStatement = null;
        }
    }

    /**
     * Turns non-zero keys into conditions. For example, code 5 and sequence 12 give a.CallId = 5
     * and a.OrderId = 12. A zero key adds nothing, so it matches any value. The list then goes to
     * the two-argument buildWhere.
     */
    public String buildWhere(DocumentKeyRecord filter) {
        if (filter == null)
            return "";
        ArrayList<String> parts = new ArrayList<>();

        if (filter.code != 0)
            parts.add(String.format("a.CallId = %d", filter.code));
        if (filter.sequence != 0)
            parts.add(String.format("a.OrderId = %d", filter.sequence));
        return buildWhere(filter, parts);
    }

    /**
     * The returned count covers only call_Order rows. The attached order is deleted afterwards,
     * and only when media is loaded.
     */
    public int delete(CallMedia order) {
        int count = database.getDatabase().delete(tableName, "CallId = ? AND OrderId = ?", new String[] {
                String.valueOf(order.callId),
                String.valueOf(order.mediaId)
        });
        deleteChildren(order);
        return count;
    }

    /**
     * SQLiteDatabase.delete returns a count of zero or more. So CallDao.updateStateUser(callId, 1)
     * runs even when no row matched.
     */
    public void deleteByIds(int callId, int orderId) {
        int count = database.getDatabase().delete(tableName, "CallId = ? AND OrderId = ?", new String[]{
                String.valueOf(callId),
                String.valueOf(orderId)});
        if (count >= 0) {
            CallDao callDao = new CallDao(database);
            callDao.updateStateUser(callId, 1);
        }
    }

    /**
     * Removes every link row of the call. When cancelOrder is true, cancelOrdersByCall runs first,
     * while those rows still exist.
     */
    public void deleteByCallId(int callId, boolean cancelOrder) {
        if (cancelOrder) {
            OrderDao orderDao = new OrderDao(database);
            orderDao.cancelOrdersByCall(callId);
        }
        database.execute(
                String.format(
                        "DELETE FROM %s WHERE CallId = ?",
                        tableName
                ),
                new String[]{
                        String.valueOf(callId)
                }
        );
    }

    public void deleteChildren(CallMedia order) {
        if (order.media != null) {
            order.media.delete(database);
        }
    }

    public MultiorderList findAll(DocumentKeyRecord filter) {
        return query(filter, defaultOrder);
    }

    /**
     * The filter's sortOrder wins over the defaultOrder argument, which here shadows the field.
     * For example, a filter with code 5, no sortOrder, order a.rowId and pageSize 20 appends WHERE
     * a.CallId = 5 ORDER BY a.rowId LIMIT 20. A pageSize of zero or less adds no LIMIT.
     */
    public MultiorderList query(DocumentKeyRecord filter, String defaultOrder) {
        MultiorderList items = new MultiorderList();

        String query = !TextUtil.isEmpty(customSelect) ?
                customSelect : String.format("SELECT a.* FROM %s a", tableName);

        String where = buildWhere(filter);

        String order = null;
        if (filter != null && !TextUtil.isEmpty(filter.sortOrder)) {
            order = filter.sortOrder;
        } else {
            if (!TextUtil.isEmpty(defaultOrder)) {
                order = defaultOrder;
            }
        }

        query = String.format("%s%s%s%s",
                query,
                !TextUtil.isEmpty(where) ? String.format(" WHERE %s", where) : "",
                !TextUtil.isEmpty(order) ? String.format(" ORDER BY %s", order) : "",
                pageSize > 0 ? String.format(" LIMIT %s", pageSize) : ""
        );

        fillList(items, query);

        return items;
    }

    /**
     * key1 is CallId and key2 is OrderId. A zero key drops its condition, so findOne(5, 0) returns
     * a link of call 5 with any order.
     */
    public CallMedia findOne(int key1, int key2) {
        DocumentKeyRecord keys = new DocumentKeyRecord();
        keys.code = key1;
        keys.sequence = key2;

        return findFirst(keys);
    }

    public CallMedia findFirst(DocumentKeyRecord filter) {
        // No default order is passed, so without filter.sortOrder the first row is whichever one
        // SQLite returns first. The result is null when nothing matched.
        MultiorderList items = query(filter, null);
        return items.size() > 0 ? items.get(0) : null;
    }

    /**
     * The getCount() check skips an empty result. The cursor is closed in finally even if readRow
     * throws, and onLoaded runs only after a normal pass.
     */
    public void fillList(MultiorderList items, String query) {
        Cursor c = rawQuery(query);
        try {
            if (c.getCount() > 0 && c.moveToFirst()) {
                do {
                    CallMedia call = readRow(c);
                    items.add(call);
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }

        onLoaded(items);
    }

    /**
     * SQLiteDatabase.insert returns the rowid, or -1 on failure, and the long is narrowed to int.
     * afterSave runs for any result other than 0.
     */
    public int save(CallMedia call) {
        ContentValues values = buildValues(call, true);

        int id = (int) database.getDatabase().insert(tableName, null, values);
        if (id != 0) {
            afterSave(call);
        }
        return id;
    }

    /**
     * Runs only when media is set, and the delete comes before the insert, so the stored order is
     * replaced.
     */
    public void afterSave(CallMedia call) {
        if (call.media != null) {
            call.media.delete(database);
            call.media.insert(database);
        }
    }

    /**
     * The positions follow the insert column list: RegTime, ModiTime, ServerTime, CallId,
     * OrderId. ModiTime is always the current time.
     */
    public void bindInsert(SQLiteStatement statement, CallMedia call) {
        String date;
        date = TextUtil.formatDate(call.createdDate, "yyyy-MM-dd'T'HH:mm:ss", "");
        statement.bindString(1, date);
        date = TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", "");
        statement.bindString(2, date);
        date = TextUtil.formatDate(call.deletedDate, "yyyy-MM-dd'T'HH:mm:ss", "");
        statement.bindString(3, date);
        statement.bindLong(4, call.callId); // pk
        statement.bindLong(5, call.mediaId); // pk
    }

    /**
     * Positions follow the UPDATE text: the three dates for the SET list, then CallId and OrderId
     * for the WHERE. A null createdDate or deletedDate is not replaced by the current time as it
     * is in buildValues.
     */
    public void bindUpdate(SQLiteStatement statement, CallMedia call) {
        String date;
        date = TextUtil.formatDate(call.createdDate, "yyyy-MM-dd'T'HH:mm:ss", "");
        statement.bindString(1, date);
        date = TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", "");
        statement.bindString(2, date);
        date = TextUtil.formatDate(call.deletedDate, "yyyy-MM-dd'T'HH:mm:ss", "");
        statement.bindString(3, date);
        statement.bindLong(4, call.callId); // pk
        statement.bindLong(5, call.mediaId); // pk
    }

}
