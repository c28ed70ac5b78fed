/*
 * Maps rows of the trg_Register table to InvoiceDraft objects, filtered by InvoiceTotal criteria,
 * and writes drafts back. Queries pass from findAll or findFirst through buildWhereClause and
 * findAllOrdered into fillList, which reads each row with readRow and skips any row that maps to
 * null. Inserts and updates compile their statement once into the inherited field and reuse it
 * until the close method releases it. The bind methods and readRow share one column-to-field
 * mapping: RegisterId to kind, TargetRegisterId to sequence, and the remaining columns as in the
 * person-target table.
 */
package sk.alsato.tanzanit.data.target;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import d.a.a.util.CursorUtil;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model.invoice.InvoiceDraft;
import sk.alsato.tanzanit.model.invoice.InvoiceDraftList;
import sk.alsato.tanzanit.model.invoice.InvoiceTotal;

public class RegisterTargetDao extends TableDao {

    public RegisterTargetDao() {
        this(null);
    }

    public RegisterTargetDao(TanzanitDatabase database) {
        super.setDatabase(database);
        tableName = "trg_Register";
        // Every join is inner, so a register target with no matching register, target value,
        // target or code row is left out; readRow looks up the aliased names.
        customSelect = String.format("" +
                "        SELECT a.*," +
                "            r.Name AS RegisterName," +
                "            t.TargetId, t.TypeId AS TargetTypeId, t.Name AS TargetName," +
                "            tv.Frequency AS TargetFrequency," +
                "            tv.Period AS TargetPeriod," +
                "            ctt.Name AS TargetTypeName," +
                "            ctv.Name AS TargetValueName" +
                "       FROM %s a" +
                "       INNER JOIN reg_Register r ON r.RegisterId = a.RegisterId" +
                "       INNER JOIN trg_TargetValue tv ON tv.TargetValueId = a.TargetValueId" +
                "       INNER JOIN trg_Target t ON t.TargetId = tv.TargetId" +
                "       INNER JOIN cl_TargetType ctt ON ctt.CodeId = t.TypeId" +
                "       INNER JOIN ccl_TargetValue ctv ON ctv.CodeId = tv.ValueId",
                "trg_Register");
        // This order uses the r and t aliases, which are defined only in the joined select.
        defaultOrder = "r.Name, t.TypeId, t.Name";
    }

    public void onLoaded(InvoiceDraftList list) {
        // Called after a list has been loaded; nothing to do here.
    }

    public long insert(InvoiceDraft item) {
        if (insertStatement == null) {
            // The column order sets the parameter positions that bindInsert fills, with
            // TargetRegisterId as the tenth.
            String sql = "INSERT INTO "
                    + tableName + " (RegisterId,TargetValueId,Frequency,Period,StateUser," +
                    "RegTime,ModiTime,State,ServerTime,TargetRegisterId) " +
                    "VALUES (?,?,?,?,?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        // Clearing the bindings drops the previous call's values before the new ones are bound.
        insertStatement.clearBindings();
        bindInsert(insertStatement, item);
        // Returns the new row id, or -1 if the insert fails.
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        // Once closed, the field is set to null so the next insert compiles the statement again.
        if (insertStatement != null) {
            insertStatement.close();
            insertStatement = null;
        }
    }

    public int update(InvoiceDraft item) {
        if (updateStatement == null) {
            String sql = "UPDATE "
                    + tableName + " SET RegisterId=?,TargetValueId=?,Frequency=?,Period=?,StateUser=?," +
                    "RegTime=?,ModiTime=?,State=?,ServerTime=? WHERE TargetRegisterId=?";
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        bindUpdate(updateStatement, item);
        // The result is the number of rows changed, which is zero when the key matches nothing.
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
            updateStatement = null;
        }
    }

    /**
     * Builds one condition for each criteria field that is set and hands the list to the inherited
     * buildWhere; a null criteria gives an empty string, so no WHERE clause is added.
     */
    public String buildWhereClause(InvoiceTotal criteria) {
        String where = "";
        if (criteria != null) {
            ArrayList<String> parts = new ArrayList<>();
            if (criteria.taxTotal != 0) parts.add(String.format("a.RegisterId = %d", criteria.taxTotal));
            if (criteria.grandTotal > 0) parts.add(String.format("a.TargetValueId = %d", criteria.grandTotal));
            if (criteria.roundingCount > 0) parts.add(String.format("a.Frequency = %d", criteria.roundingCount));
            if (criteria.pageTotal > 0) parts.add(String.format("a.StateUser = %d", criteria.pageTotal));
            // State filters when lastIndex is zero or more, so zero is a real filter here;
            // taxTotal 3 with lastIndex -1 yields only "a.RegisterId = 3".
            if (criteria.lastIndex >= 0) parts.add(String.format("a.State = %d", criteria.lastIndex));
            if (criteria.subtotal != 0) parts.add(String.format("a.TargetRegisterId = %d", criteria.subtotal));
            // The filter text is added as given and must use the aliases of the joined select.
            if (!TextUtil.isEmpty(criteria.filter)) parts.add(criteria.filter);
            where = buildWhere(criteria, parts);
        }
        return where;
    }

    public InvoiceDraftList findAll(InvoiceTotal criteria) {
        return findAllOrdered(criteria, defaultOrder);
    }

    public InvoiceDraftList findAllOrdered(InvoiceTotal criteria, String orderBy) {
        // An empty where or order string is left out, so a null criteria with a null order runs
        // the bare joined select.
        String select = !(TextUtil.isEmpty(customSelect)) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);
        String where = buildWhereClause(criteria);
        orderBy = TextUtil.isEmpty(orderBy) ? null : orderBy;
        String query = String.format("%s%s%s",
                select,
                !TextUtil.isEmpty(where) ? String.format(" WHERE %s", where) : "",
                !TextUtil.isEmpty(orderBy) ? String.format(" ORDER BY %s", orderBy) : "");
        InvoiceDraftList list = new InvoiceDraftList();
        fillList(list, query);
        return list;
    }

    public InvoiceDraft findFirst(InvoiceTotal criteria) {
        // A null order leaves the row order to SQLite, so with several matches the first item is
        // not tied to the default order.
        List<InvoiceDraft> items = findAllOrdered(criteria, null);
        return (items.size() > 0) ? items.get(0) : null;
    }

    public void fillList(InvoiceDraftList list, String query) {
        // The cursor is closed in finally even if readRow throws, and onLoaded is reached only
        // after every row is read.
        Cursor cursor = rawQuery(query);
        try {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        InvoiceDraft item = readRow(cursor);
                        // Rows that readRow rejects are skipped, so the list can be shorter than
                        // the cursor.
                        if (item != null) list.add(item);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            cursor.close();
        }
        onLoaded(list);
    }

    public void bindInsert(SQLiteStatement st, InvoiceDraft item) {
        // The positions match the INSERT column list: register, target value, frequency, period,
        // state user, RegTime, ModiTime, State, ServerTime, TargetRegisterId.
        st.bindLong(1, item.kind);
        st.bindLong(2, item.state);
        st.bindLong(3, item.lineCount);
        st.bindLong(4, item.pageCount);
        st.bindLong(5, item.copyCount);
        st.bindString(6, TextUtil.formatDate(item.issueDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is stamped with the device's current time at bind, not taken from the draft.
        st.bindString(7, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        st.bindLong(8, item.priority);
        st.bindString(9, item.number);
        st.bindLong(10, item.sequence);
    }

    public void bindUpdate(SQLiteStatement st, InvoiceDraft item) {
        // These are the same positions as in bindInsert; here the tenth value is the WHERE key.
        st.bindLong(1, item.kind);
        st.bindLong(2, item.state);
        st.bindLong(3, item.lineCount);
        st.bindLong(4, item.pageCount);
        st.bindLong(5, item.copyCount);
        st.bindString(6, TextUtil.formatDate(item.issueDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        st.bindString(7, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        st.bindLong(8, item.priority);
        st.bindString(9, item.number);
        st.bindLong(10, item.sequence);
    }

    public InvoiceDraft readRow(Cursor cursor) {
        InvoiceDraft item = new InvoiceDraft();
        int index;
        // Period starts at -1 so that a missing or NULL column can be told apart from zero.
        item.pageCount = -1;
        // A column index of -1 means the query has no such column, and the isNull check keeps the
        // default for SQL NULL.
        index = cursor.getColumnIndex("RegisterId");
        if ((index > -1) && !cursor.isNull(index)) item.kind = cursor.getInt(index);
        index = cursor.getColumnIndex("TargetValueId");
        if ((index > -1) && !cursor.isNull(index)) item.state = cursor.getInt(index);
        index = cursor.getColumnIndex("Frequency");
        // Frequency fills both frequency and lineCount.
        if ((index > -1) && !cursor.isNull(index)) item.frequency = item.lineCount = cursor.getInt(index);
        index = cursor.getColumnIndex("Period");
        if ((index > -1) && !cursor.isNull(index)) item.pageCount = cursor.getInt(index);
        index = cursor.getColumnIndex("StateUser");
        if ((index > -1) && !cursor.isNull(index)) item.copyCount = cursor.getInt(index);
        index = cursor.getColumnIndex("RegTime");
        if ((index > -1) && !cursor.isNull(index)) item.issueDate = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        index = cursor.getColumnIndex("ModiTime");
        if ((index > -1) && !cursor.isNull(index)) TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        index = cursor.getColumnIndex("State");
        if ((index > -1) && !cursor.isNull(index)) item.priority = cursor.getInt(index);
        index = cursor.getColumnIndex("ServerTime");
        if ((index > -1) && !cursor.isNull(index)) item.number = cursor.getString(index);
        index = cursor.getColumnIndex("TargetRegisterId");
        if ((index > -1) && !cursor.isNull(index)) item.sequence = cursor.getInt(index);
        CursorUtil.getStringOrDefault(cursor, "RegisterName", "");
        CursorUtil.getIntOrDefault(cursor, "TargetId", 0);
        // Joined target columns are read by their aliases and stored in two fields each; if a
        // column is missing the default is used.
        item.targetName = item.customerName = CursorUtil.getStringOrDefault(cursor, "TargetName", "");
        CursorUtil.getIntOrDefault(cursor, "TargetTypeId", 0);
        item.typeName = item.note = CursorUtil.getStringOrDefault(cursor, "TargetTypeName", "");
        item.defaultFrequency = item.vatRate = CursorUtil.getIntOrDefault(cursor, "TargetFrequency", 0);
        // A missing TargetPeriod gives -1, the same as the Period default.
        item.discount = CursorUtil.getIntOrDefault(cursor, "TargetPeriod", -1);
        item.targetCode = item.currency = CursorUtil.getStringOrDefault(cursor, "TargetValueName", "");
        // Drafts that fail isValid come back as null, and fillList drops them.
        if (item.isValid()) return item;
        else return null;
    }

}
