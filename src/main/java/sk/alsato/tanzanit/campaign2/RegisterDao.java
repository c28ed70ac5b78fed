/*
 * Maps OrderAddress objects to and from rows of the ord_Register table, with dates stored as text
 * in yyyy-MM-dd'T'HH:mm:ss form. Inserts and updates reuse SQLiteStatements held in inherited
 * fields, which are compiled on first use and stay open until the matching close method runs.
 * insertRow takes a separate path through ContentValues and honours ignoredColumns. Queries build
 * a WHERE clause from an OrderCharge filter and run the SQL through fillList, which turns each
 * cursor row into an object with readRegister and then calls the afterLoad hook.
 */
package sk.alsato.tanzanit.campaign2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.f.order.OrderAddress;
import sk.alsato.tanzanit.f.order.OrderAddressList;
import sk.alsato.tanzanit.f.order.OrderCharge;

public class RegisterDao extends TableDao {

    //region Initialization

    public RegisterDao() {
        // The database stays null here, and every query and statement method dereferences it, so
        // it has to be set before any of them is called.
        this(null);
    }

    public RegisterDao(TanzanitDatabase database) {
        super.setDatabase(database);
        tableName = "ord_Register";
        // The alias a matches the one that queryList gives the table in its default SELECT.
        defaultOrder = "a.rowId";
    }

    //endregion

    //region Bussiness

    public void afterLoad(OrderAddressList registers) {

    }

    //endregion

    //region Insert statements

    // insertStatement is inherited from TableDao and compiled lazily
    public long insert(OrderAddress orderAddress) {
        // The compiled statement is kept for later calls, so a run of inserts compiles the SQL
        // only once.
        if (insertStatement == null) {
            final String sql = "INSERT INTO " + tableName + " (RegisterId,RegTime,ModiTime,ServerTime,OrderId,AddressId) VALUES (?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        // Clears the values left from the previous call before all six parameters are bound again.
        insertStatement.clearBindings();
        bindInsertStatement(insertStatement, orderAddress);
        // Returns the new row id, or -1 if the insert fails.
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement != null) insertStatement.close();
        // Setting the field to null makes the next insert compile a new statement instead of
        // reusing the closed one.
        insertStatement = null;
    }

    //endregion

    //region Update statements

    // updateStatement is inherited from TableDao and compiled lazily
    public int update(OrderAddress register) {
        if (updateStatement == null) {
            // Rows are matched only by OrderId, so every row for that order gets the same values,
            // and AddressId is left unchanged.
            final String sql = "UPDATE " + tableName + " SET RegisterId=?,RegTime=?,ModiTime=?,ServerTime=? WHERE OrderId=?";
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        bindUpdateStatement(updateStatement, register);
        // Returns the number of rows changed, which is 0 when no row has that OrderId.
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) updateStatement.close();
        updateStatement = null;
    }

    //endregion

    //region Queries

    public String buildWhereClause(OrderCharge charge) {
        String where = "";
        if (charge != null) {
            ArrayList<String> wheres = new ArrayList<>();

            // A zero id adds no condition. For example, registerId 5 with orderId 0 adds only
            // "a.RegisterId = 5".
            if (charge.registerId != 0) {
                wheres.add(String.format("a.RegisterId = %d", charge.registerId));
            }
            if (charge.orderId != 0) {
                wheres.add(String.format("a.OrderId = %d", charge.orderId));
            }
            where = buildWhere(charge, wheres);
        }
        return where;
    }

    public void deleteByOrderId(int orderId) {
        // Rows held by RideProductDao for the order are deleted before this table's rows, and the
        // order id is bound as a parameter.
        new RideProductDao(database).deleteByOrderId(orderId);
        database.execute(String.format("DELETE FROM %s WHERE OrderId = ?", tableName), new String[]{String.valueOf(orderId)});
    }

    public OrderAddressList queryList(OrderCharge charge, String order) {
        String sql;
        // A customSelect replaces the default SELECT, and it has to alias the table as a for the
        // a.-prefixed WHERE conditions to resolve.
        String select = !TextUtil.isEmpty(customSelect) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);
        String where = buildWhereClause(charge);
        if (TextUtil.isEmpty(order)) order = null;

        // For example, with where "a.OrderId = 7" and no order, the result is "SELECT a.* FROM
        // ord_Register a WHERE a.OrderId = 7".
        sql = String.format("%s%s%s", select, !TextUtil.isEmpty(where) ? String.format(" WHERE %s", where) : "", !TextUtil.isEmpty(order) ? String.format(" ORDER BY %s", order) : "");
        OrderAddressList registers = new OrderAddressList();
        fillList(registers, sql);
        return registers;
    }

    public OrderAddress findByOrderId(int orderId) {
        OrderCharge charge = new OrderCharge();
        charge.orderId = orderId;
        return findFirst(charge);
    }

    public OrderAddress findFirst(OrderCharge charge) {
        // Passing null as the order leaves out ORDER BY, so SQLite decides which matching row
        // comes first.
        OrderAddressList registers = queryList(charge, null);
        return registers.size() > 0 ? registers.get(0) : null;
    }

    public void fillList(OrderAddressList registers, String sql) {
        Cursor cursor = rawQuery(sql);
        try {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        registers.add(readRegister(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            cursor.close();
        }
        // afterLoad runs after the cursor is closed, and its body here is empty.
        afterLoad(registers);
    }

    //endregion

    //region Global functions

    public int insertRow(OrderAddress orderAddress) {
        ContentValues values = toContentValues(orderAddress, true);
        // The long row id, or -1 on failure, is narrowed to int.
        return (int) database.getDatabase().insert(tableName, null, values);
    }

    public void bindInsertStatement(SQLiteStatement statement, OrderAddress orderAddress) {
        statement.bindLong(1, orderAddress.registerId);
        statement.bindString(2, TextUtil.formatDate(orderAddress.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime always gets the current time, and orderAddress.modiTime is not read.
        statement.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(4, TextUtil.formatDate(orderAddress.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(5, orderAddress.orderId);
        statement.bindLong(6, orderAddress.addressId);
    }

    /**
     * Parameters 1 to 4 fill the SET columns, and parameter 5 fills the WHERE OrderId.
     */
    public void bindUpdateStatement(SQLiteStatement statement, OrderAddress orderAddress) {
        statement.bindLong(1, orderAddress.registerId);
        statement.bindString(2, TextUtil.formatDate(orderAddress.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(4, TextUtil.formatDate(orderAddress.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(5, orderAddress.orderId);
    }

    public ContentValues toContentValues(OrderAddress orderAddress, boolean insert) {
        ContentValues values = new ContentValues();

        // A column named in ignoredColumns is left out of the values, so the database default
        // applies to it on insert.
        if (ignoredColumns == null || !ignoredColumns.contains("RegisterId"))
            values.put("RegisterId", orderAddress.registerId);
        if (ignoredColumns == null || !ignoredColumns.contains("AddressId"))
            values.put("AddressId", orderAddress.addressId);
        if (ignoredColumns == null || !ignoredColumns.contains("RegTime"))
            values.put("RegTime", TextUtil.formatDate(orderAddress.regTime != null ? orderAddress.regTime : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (ignoredColumns == null || !ignoredColumns.contains("ModiTime"))
            values.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (ignoredColumns == null || !ignoredColumns.contains("ServerTime"))
            values.put("ServerTime", TextUtil.formatDate(orderAddress.serverTime != null ? orderAddress.serverTime : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (ignoredColumns == null || !ignoredColumns.contains("OrderId"))
            values.put("OrderId", orderAddress.orderId);

        return values;
    }

    public OrderAddress readRegister(Cursor cursor) {
        OrderAddress orderAddress = new OrderAddress();
        int index;
        // getColumnIndex returns -1 when the result has no such column, for example with a
        // narrower customSelect; missing and NULL columns keep the OrderAddress defaults.
        index = cursor.getColumnIndex("RegisterId");
        if (index > -1 && !cursor.isNull(index))
            orderAddress.registerId = cursor.getInt(index);
        index = cursor.getColumnIndex("AddressId");
        if (index > -1 && !cursor.isNull(index))
            orderAddress.addressId = cursor.getInt(index);
        index = cursor.getColumnIndex("RegTime");
        if (index > -1 && !cursor.isNull(index))
            orderAddress.regTime = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        index = cursor.getColumnIndex("ModiTime");
        if (index > -1 && !cursor.isNull(index))
            orderAddress.modiTime = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        index = cursor.getColumnIndex("ServerTime");
        if (index > -1 && !cursor.isNull(index))
            orderAddress.serverTime = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        index = cursor.getColumnIndex("OrderId");
        if (index > -1 && !cursor.isNull(index))
            orderAddress.orderId = cursor.getInt(index);

        // An object that fails isValid comes back as null, and fillList adds whatever this
        // returns.
        return orderAddress.isValid() ? orderAddress : null;
    }

    //endregion

}
