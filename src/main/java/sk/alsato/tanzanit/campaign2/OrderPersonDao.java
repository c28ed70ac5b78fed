/*
 * Reads and writes order-person rows in the ord_OrderPerson SQLite table. Writes go either through
 * lazily compiled statements in insert and update, filled by bindInsert and bindUpdate, or through
 * ContentValues built by toContentValues for insertValues. For reads, findSorted assembles SQL
 * from the joined select, a WHERE clause from buildWhereClause and an optional ORDER BY. loadInto
 * then turns each cursor row into an OrderPayment with readRow and calls afterLoad. Rows are
 * identified by the OrderId, TypeId and PersonId triple; update uses it as its key, and
 * deleteByOrderId narrows it to one order.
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
import sk.alsato.tanzanit.f.order.OrderDiscount;
import sk.alsato.tanzanit.f.order.OrderPayment;
import sk.alsato.tanzanit.f.order.OrderPaymentList;

public class OrderPersonDao extends TableDao {

    /**
     * Passes null to setDatabase, so the methods that use database depend on one being available
     * before they run.
     */
    public OrderPersonDao() {
        this(null);
    }

    public OrderPersonDao(TanzanitDatabase database) {
        super.setDatabase(database);
        tableName = "ord_OrderPerson";
        // The inner joins drop any row whose PersonId has no reg_Person match or whose TypeId has
        // no cl_OrderPersonType code, so find returns only fully linked rows. The column aliases
        // are the names readRow looks for.
        customSelect = String.format("SELECT a.*," +
                "        p.FirstName AS PersonFirstName, p.MiddleName AS PersonMiddleName, p.LastName AS PersonLastName," +
                "        copt.Name AS TypeName" +
                "   FROM %s a" +
                "   INNER JOIN reg_Person p ON p.PersonId = a.PersonId" +
                "   INNER JOIN cl_OrderPersonType copt ON copt.CodeId = a.TypeId",
                tableName);
        // Default sort used by find; the a. prefix refers to the alias given to the table in
        // customSelect.
        defaultOrder = "a.rowId";
    }

    /**
     * No-op hook that loadInto calls after every load, once the cursor is closed; overriding it is
     * where loaded rows can be post-processed.
     */
    public void afterLoad(OrderPaymentList models) {
    }

    /**
     * The statement is compiled on first use and reused. clearBindings drops the previous call's
     * values before bindInsert fills the six placeholders in the column order listed here. Returns
     * the new row id, or -1 if SQLite reports a failure.
     */
    public long insert(OrderPayment model) {
        if (insertStatement == null) {
            String sql = "INSERT INTO " + tableName + " (RegTime,ModiTime,ServerTime,OrderId,TypeId,PersonId) VALUES (?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        insertStatement.clearBindings();
        bindInsert(insertStatement, model);
        return insertStatement.executeInsert();
    }

    /**
     * Releases the compiled insert statement, if one was ever compiled.
     */
    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
        }
    }

    /**
     * Rewrites only the three timestamps of the row matching OrderId, TypeId and PersonId, and
     * returns the number of rows changed, which is 0 when no such row exists. bindUpdate fills
     * positions 1–3 for SET and 4–6 for WHERE, the same positions bindInsert uses.
     */
    public int update(OrderPayment model) {
        if (updateStatement == null) {
            String sql = "UPDATE " + tableName + " SET RegTime=?,ModiTime=?,ServerTime=? WHERE OrderId=? AND TypeId=? AND PersonId=?";
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        bindUpdate(updateStatement, model);
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
        }
    }

    /**
     * Only positive ids become conditions. For example, orderId 12, typeId 0 and personId 5 give
     * "a.OrderId = 12" and "a.PersonId = 5" for buildWhere to combine. A null filter yields an
     * empty string, and findSorted then adds no WHERE.
     */
    public String buildWhereClause(OrderDiscount filter) {
        String result = "";
        if (filter != null) {
            ArrayList<String> conditions = new ArrayList<>();
            if (filter.orderId > 0) {
                conditions.add(String.format("a.OrderId = %d", filter.orderId));
            }
            if (filter.typeId > 0) {
                conditions.add(String.format("a.TypeId = %d", filter.typeId));
            }
            if (filter.personId > 0) {
                conditions.add(String.format("a.PersonId = %d", filter.personId));
            }
            result = buildWhere(filter, conditions);
        }
        return result;
    }

    /**
     * Removes every person row of the order, whatever its TypeId or PersonId; the id is bound as a
     * parameter rather than formatted into the SQL.
     */
    public void deleteByOrderId(int orderId) {
        database.execute(String.format("DELETE FROM %s WHERE OrderId = ?", tableName),
                new String[]{String.valueOf(orderId)});
    }

    public OrderPaymentList find(OrderDiscount filter) {
        return findSorted(filter, defaultOrder);
    }

    /**
     * Falls back to a plain select of the table when customSelect is empty. An empty orderBy
     * becomes null, so no ORDER BY is added. For example, a filter with orderId 12 and orderBy ""
     * gives the joined select, then " WHERE ", then buildWhere's result.
     */
    public OrderPaymentList findSorted(OrderDiscount filter, String orderBy) {
        String select = !TextUtil.isEmpty(customSelect) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);
        String where = buildWhereClause(filter);
        if (TextUtil.isEmpty(orderBy)) {
            orderBy = null;
        }
        String sql = String.format("%s%s%s",
                select,
                !TextUtil.isEmpty(where) ? String.format(" WHERE %s", where) : "",
                !TextUtil.isEmpty(orderBy) ? String.format(" ORDER BY %s", orderBy) : "");

        OrderPaymentList result = new OrderPaymentList();
        loadInto(result, sql);
        return result;
    }

    /**
     * Appends to the given list rather than replacing its contents. The cursor is closed in
     * finally, so it is released even if readRow throws; afterLoad then runs on the whole list.
     */
    public void loadInto(OrderPaymentList list, String selectQuery) {
        Cursor c = rawQuery(selectQuery);
        try {
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {
                    do {
                        OrderPayment row = readRow(c);
                        list.add(row);
                    } while (c.moveToNext());
                }
            }
        } finally {
            c.close();
        }
        afterLoad(list);
    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 on failure, and that long is narrowed to
     * int here.
     */
    public int insertValues(OrderPayment model) {
        ContentValues values = toContentValues(model, true);
        return (int) database.getDatabase().insert(tableName, null, values);
    }

    /**
     * The bind positions must match the column list in insert. ModiTime is always the current
     * time, while RegTime and ServerTime come from the model.
     */
    public void bindInsert(SQLiteStatement statement, OrderPayment model) {
        statement.bindString(1, TextUtil.formatDate(model.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(3, TextUtil.formatDate(model.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(4, model.orderId);
        statement.bindLong(5, model.typeId);
        statement.bindLong(6, model.personId);
    }

    public void bindUpdate(SQLiteStatement statement, OrderPayment model) {
        statement.bindString(1, TextUtil.formatDate(model.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(3, TextUtil.formatDate(model.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(4, model.orderId);
        statement.bindLong(5, model.typeId);
        statement.bindLong(6, model.personId);
    }

    /**
     * Columns named in ignoredColumns are left out, so the insert gives them the column default.
     * Unlike bindInsert, this replaces a null regTime or serverTime with the current time;
     * ModiTime is always now. The same date pattern is used here as in the bind methods.
     */
    public ContentValues toContentValues(OrderPayment model, boolean forInsert) {
        ContentValues result = new ContentValues();
        if (ignoredColumns == null || !ignoredColumns.contains("RegTime")) {
            result.put("RegTime", TextUtil.formatDate(model.regTime != null ? model.regTime : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if (ignoredColumns == null || !ignoredColumns.contains("ModiTime")) {
            result.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if (ignoredColumns == null || !ignoredColumns.contains("ServerTime")) {
            result.put("ServerTime", TextUtil.formatDate(model.serverTime != null ? model.serverTime : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if (ignoredColumns == null || !ignoredColumns.contains("OrderId")) {
            result.put("OrderId", model.orderId);
        }
        if (ignoredColumns == null || !ignoredColumns.contains("TypeId")) {
            result.put("TypeId", model.typeId);
        }
        if (ignoredColumns == null || !ignoredColumns.contains("PersonId")) {
            result.put("PersonId", model.personId);
        }
        return result;
    }

    /**
     * Each column is optional: getColumnIndex returns -1 when the query did not select it, and SQL
     * NULL leaves the field at its default. Dates are parsed with the same pattern the write paths
     * format with, so stored values read back unchanged.
     */
    public OrderPayment readRow(Cursor c) {
        OrderPayment row = new OrderPayment();

        int iRegTime = c.getColumnIndex("RegTime");
        if (iRegTime > -1 && !c.isNull(iRegTime)) {
            row.regTime = TextUtil.parseDate(c.getString(iRegTime), "yyyy-MM-dd'T'HH:mm:ss");
        }

        int iModiTime = c.getColumnIndex("ModiTime");
        if (iModiTime > -1 && !c.isNull(iModiTime)) {
            row.modiTime = TextUtil.parseDate(c.getString(iModiTime), "yyyy-MM-dd'T'HH:mm:ss");
        }

        int iServerTime = c.getColumnIndex("ServerTime");
        if (iServerTime > -1 && !c.isNull(iServerTime)) {
            row.serverTime = TextUtil.parseDate(c.getString(iServerTime), "yyyy-MM-dd'T'HH:mm:ss");
        }

        int iOrderId = c.getColumnIndex("OrderId");
        if (iOrderId > -1 && !c.isNull(iOrderId)) {
            row.orderId = c.getInt(iOrderId);
        }

        int iTypeId = c.getColumnIndex("TypeId");
        if (iTypeId > -1 && !c.isNull(iTypeId)) {
            row.typeId = c.getInt(iTypeId);
        }

        int iPersonId = c.getColumnIndex("PersonId");
        if (iPersonId > -1 && !c.isNull(iPersonId)) {
            row.personId = c.getInt(iPersonId);
        }

        // The joined columns are read but not kept on the row
        int iTypeName = c.getColumnIndex("TypeName");
        if (iTypeName > -1 && !c.isNull(iTypeName)) {
            c.getString(iTypeName);
        }
        int iPersonFirstName = c.getColumnIndex("PersonFirstName");
        if (iPersonFirstName > -1 && !c.isNull(iPersonFirstName)) {
            c.getString(iPersonFirstName);
        }
        int iPersonMiddleName = c.getColumnIndex("PersonMiddleName");
        if (iPersonMiddleName > -1 && !c.isNull(iPersonMiddleName)) {
            c.getString(iPersonMiddleName);
        }
        int iPersonLastName = c.getColumnIndex("PersonLastName");
        if (iPersonLastName > -1 && !c.isNull(iPersonLastName)) {
            c.getString(iPersonLastName);
        }
        // A row that fails isValid is returned as null.
        return row.isValid() ? row : null;
    }
}
