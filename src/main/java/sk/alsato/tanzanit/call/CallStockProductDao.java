/*
 * Stores and loads the per-call product quantities kept in the call_StockProduct table, mapping
 * each row to an InvoiceItem. Reads build SQL text in findWithOrder or findByCallFilter and hand
 * it to fillList, which runs the query, turns each cursor row into an item through readRow and
 * then calls the onLoaded hook. Writes go either through compiled statements cached in
 * insertStatement and updateStatement, which stay open until the matching close method runs, or
 * through ContentValues in insertValues. Dates are stored as text in the pattern
 * yyyy-MM-dd'T'HH:mm:ss.
 */
package sk.alsato.tanzanit.call;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model2.InvoiceItem;
import sk.alsato.tanzanit.model2.InvoiceItemList;
import sk.alsato.tanzanit.model2.ShipmentDateRecord;
import sk.alsato.tanzanit.model2.ShipmentKeyRecord;
import d.a.a.util.CursorUtil;
import d.a.a.util.TextUtil;

public class CallStockProductDao extends TableDao {
    public CallStockProductDao() {
        // Passes a null database to the main constructor, and the methods below call into
        // database, so one must be supplied before they are used.
        this(null);
    }

    public CallStockProductDao(TanzanitDatabase databaseArg) {
        super();

        setDatabase(databaseArg);

        this.tableName = "call_StockProduct";
        // The inner join drops stock rows whose ProductId has no pr_Product row. The outer join
        // keeps rows without file data, leaving FileDataId and Extension null.
        this.customSelect = String.format("        SELECT a.*,         p.Name AS ProductName,         fd.FileDataId AS FileDataId, fd.Extension AS Extension         FROM %s a     INNER JOIN pr_Product p ON p.ProductId = a.ProductId     LEFT OUTER JOIN pr_ProductFileData fd ON fd.ProductId = a.ProductId", this.tableName);
        // The alias p exists only in customSelect, so this order works only while that select is
        // in use.
        this.defaultOrder = "p.Name";
    }

    /**
     * Called by fillList once the list is complete, including when it is empty; it does nothing
     * here, so subclasses can override it to post-process loaded rows.
     */
    public void onLoaded(InvoiceItemList items) {
    }

    public long insertRecord(InvoiceItem item) {
        // The statement is compiled on first use and reused until closeInsertStatement. Its column
        // order must match the indexes 1 to 6 used by bindInsert.
        if (insertStatement == null) {
            String sql = "INSERT INTO " + tableName +
                    " (Quantity,RegTime,ModiTime,ServerTime,CallId,ProductId) VALUES (?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        // Clears the previous call's values so that none carry over into this insert.
        insertStatement.clearBindings();
        bindInsert(insertStatement, item);
        // Returns the new row id, or -1 if the insert fails.
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
            // Nulling the field lets the next insertRecord compile a fresh statement.
            insertStatement = null;
        }
    }

    public int updateRecord(InvoiceItem item) {
        if (updateStatement == null) {
            // CallId and ProductId come last, so bindUpdate's indexes 5 and 6 fill the WHERE
            // clause and pick out the row rather than change it.
            String sql = "UPDATE " + tableName + " SET Quantity=?,RegTime=?,ModiTime=?,ServerTime=? WHERE CallId=? AND ProductId=?";
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        bindUpdate(updateStatement, item);
        // Returns the number of rows changed; 0 means no row exists for that CallId and ProductId
        // pair.
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
            updateStatement = null;
        }
    }

    /**
     * code filters on CallId whenever it is nonzero, negatives included, while sequence filters on
     * ProductId only when it is positive. For example, code 12 with sequence 0 gives just
     * "a.CallId = 12". A null filter gives an empty string, so no WHERE clause is added.
     */
    public String buildWhere(ShipmentKeyRecord filter) {
        String where = "";
        if (filter != null) {
            ArrayList<String> conditions = new ArrayList();
            if (filter.code != 0) {
                conditions.add(String.format("a.CallId = %d", new Object[]{Integer.valueOf(filter.code)}));
            }
            if (filter.sequence > 0) {
                conditions.add(String.format("a.ProductId = %d", new Object[]{Integer.valueOf(filter.sequence)}));
            }
            where = buildWhere(filter, conditions);
        }
        return where;
    }

    public void deleteByCallId(int callId) {
        // Removes every product row of the call, passing the id as a bound argument.
        database.execute(String.format("DELETE FROM %s WHERE CallId = ?", new Object[]{this.tableName}), new String[]{String.valueOf(callId)});
    }

    public InvoiceItemList findByFilter(ShipmentKeyRecord filter) {
        return findWithOrder(filter, this.defaultOrder);
    }

    public InvoiceItemList findWithOrder(ShipmentKeyRecord filter, String order) {
        // Falls back to a plain select of the table when customSelect is empty.
        String select = !TextUtil.isEmpty(this.customSelect) ? this.customSelect : String.format("SELECT a.* FROM %s a", new Object[]{this.tableName});
        String where = buildWhere(filter);
        String orderBy = TextUtil.isEmpty(order) ? null : order;
        // For example, where "a.CallId = 12" and order "p.Name" give the select followed by "
        // WHERE a.CallId = 12 ORDER BY p.Name"; an empty part adds nothing.
        String sql = String.format("%s%s%s", new Object[]{select, !TextUtil.isEmpty(where) ? String.format(" WHERE %s", new Object[]{where}) : "", !TextUtil.isEmpty(orderBy) ? String.format(" ORDER BY %s", new Object[]{orderBy}) : ""});
        InvoiceItemList result = new InvoiceItemList();
        fillList(result, sql);
        return result;
    }

    public void fillList(InvoiceItemList result, String sql) {
        Cursor cursor = rawQuery(sql);
        try {
            // readRow may return null, and that null is added as it is, so the list can hold null
            // entries.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    result.add(readRow(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            // The cursor is closed in finally, so it is released even if readRow throws.
            cursor.close();
        }
        onLoaded(result);
    }

    public int insertValues(InvoiceItem item) {
        // SQLiteDatabase.insert returns a long row id, or -1 on failure, which is narrowed to int
        // here.
        return (int) this.database.getDatabase().insert(this.tableName, null, toContentValues(item, true));
    }

    public void bindInsert(SQLiteStatement statement, InvoiceItem item) {
        statement.bindDouble(1, item.amount);
        statement.bindString(2, TextUtil.formatDate(item.createdAt, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime always gets the current time. A null createdAt or dueDate is not replaced by
        // now here, unlike in toContentValues.
        statement.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(4, TextUtil.formatDate(item.dueDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(5, item.callId);
        statement.bindLong(6, item.lineId);
    }

    public void bindUpdate(SQLiteStatement statement, InvoiceItem item) {
        statement.bindDouble(1, item.amount);
        statement.bindString(2, TextUtil.formatDate(item.createdAt, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(4, TextUtil.formatDate(item.dueDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // Binds the same values in the same order as bindInsert; in the update statement these
        // last two indexes fall in the WHERE clause.
        statement.bindLong(5, item.callId);
        statement.bindLong(6, item.lineId);
    }

    public ContentValues toContentValues(InvoiceItem item, boolean fullData) {
        ContentValues cv = new ContentValues();
        // Columns listed in ignoredColumns are left out of the values.
        if (this.ignoredColumns == null || !this.ignoredColumns.contains("Quantity")) {
            cv.put("Quantity", Double.valueOf(item.amount));
        }
        if (this.ignoredColumns == null || !this.ignoredColumns.contains("RegTime")) {
            Date date = item.createdAt;
            // A missing creation date is stored as the current time rather than left empty.
            cv.put("RegTime", TextUtil.formatDate(date == null ? Calendar.getInstance().getTime() : date, "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if (this.ignoredColumns == null || !this.ignoredColumns.contains("ModiTime")) {
            cv.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if (this.ignoredColumns == null || !this.ignoredColumns.contains("ServerTime")) {
            Date date = item.dueDate;
            cv.put("ServerTime", TextUtil.formatDate(date == null ? Calendar.getInstance().getTime() : date, "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if (this.ignoredColumns == null || !this.ignoredColumns.contains("CallId")) {
            cv.put("CallId", Integer.valueOf(item.callId));
        }
        if (this.ignoredColumns == null || !this.ignoredColumns.contains("ProductId")) {
            cv.put("ProductId", Integer.valueOf(item.lineId));
        }
        return cv;
    }

    public InvoiceItem readRow(Cursor cursor) {
        InvoiceItem row = new InvoiceItem();
        // getColumnIndex returns -1 for a column the query did not select, so partial selects
        // leave those fields at their defaults.
        int columnIndex = cursor.getColumnIndex("Quantity");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) {
            row.amount = cursor.getDouble(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("RegTime");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) {
            row.createdAt = TextUtil.parseDate(cursor.getString(columnIndex), "yyyy-MM-dd'T'HH:mm:ss");
        }
        columnIndex = cursor.getColumnIndex("ModiTime");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) {
            row.updatedAt = TextUtil.parseDate(cursor.getString(columnIndex), "yyyy-MM-dd'T'HH:mm:ss");
        }
        columnIndex = cursor.getColumnIndex("ServerTime");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) {
            row.dueDate = TextUtil.parseDate(cursor.getString(columnIndex), "yyyy-MM-dd'T'HH:mm:ss");
        }
        columnIndex = cursor.getColumnIndex("CallId");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) {
            row.callId = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("ProductId");
        if (columnIndex > -1 && !cursor.isNull(columnIndex)) {
            row.lineId = cursor.getInt(columnIndex);
        }
        // These joined columns exist only in the custom selects; when they are absent, the given
        // defaults "" and 0 apply.
        row.currency = CursorUtil.getStringOrDefault(cursor, "ProductName", "");
        row.vatCode = CursorUtil.getIntOrDefault(cursor, "FileDataId", 0);
        row.description = CursorUtil.getStringOrDefault(cursor, "Extension", "");
        // Rows that fail validation are returned as null.
        if (row.isPersistable()) {
            return row;
        }
        return null;
    }

    // Loads the stock products of the latest matching call, ordered by event time.
    public InvoiceItemList findByCallFilter(ShipmentDateRecord filter) {
        // filter is dereferenced at once, so it must not be null.
        ArrayList<String> conditions = new ArrayList();
        ArrayList<String> joins = new ArrayList();
        if (filter.code != 0) {
            // The register and person joins are added only when their filter value is set, so
            // unfiltered queries skip them.
            joins.add("inner join call_Register cr on cr.CallId = cc.CallId");
            conditions.add(String.format("cr.RegisterId = %s", new Object[]{Integer.valueOf(filter.code)}));
        }
        if (filter.sequence != 0) {
            joins.add("inner join call_Person cp on cp.CallId = cc.CallId");
            conditions.add(String.format("cp.PersonId = %s", new Object[]{Integer.valueOf(filter.sequence)}));
        }
        if (filter.type != 0) {
            conditions.add(String.format("cc.UserId = %s", new Object[]{Integer.valueOf(filter.type)}));
        }
        if (filter.date != null) {
            // Keeps only calls whose event starts at or before the given date, compared as the
            // numeric key from toDateKey.
            conditions.add(String.format("e.TimeFromNUM <= %s", new Object[]{Long.valueOf(TextUtil.toDateKey(filter.date))}));
        }
        String where = buildWhere(filter, conditions);
        // The subquery picks one CallId: the matching call with the latest e.TimeFromNUM whose
        // State is not 1. The outer query then returns that call's products whose State is not 1.
        // A non-empty where is spliced in with a trailing "and" before the state test; for
        // example, code 5 alone gives "cr.RegisterId = 5 and cc.State not in (1)".
        String sql = String.format(" select a.*,         p.Name as ProductName,         fd.FileDataId AS FileDataId, fd.Extension AS Extension   from call_StockProduct a   inner join (               select cc.CallId                 from call_Call cc                 %s                 inner join cal_EventCall ec ON ec.CallId = cc.CallId                 inner join cal_Event e ON e.EventId = ec.EventId                 where %s cc.State not in (%s)                 order by e.TimeFromNUM desc                 limit 1              ) cc on cc.CallId = a.CallId   inner join pr_Product p ON p.ProductId = a.ProductId   left outer join pr_ProductFileData fd on fd.ProductId = a.ProductId   where p.State not in (%s)", new Object[]{TextUtils.join(" ", joins), !TextUtil.isEmpty(where) ? String.format(" %s and ", new Object[]{where}) : "", Integer.valueOf(1), Integer.valueOf(1)});
        InvoiceItemList result = new InvoiceItemList();
        fillList(result, sql);
        return result;
    }
}
