/*
 * Maps rows of the trg_Person table to Invoice objects and back, using Invoice and InvoiceLine
 * fields to carry person-target columns. A read runs from findAll or findFirst through
 * buildWhereClause and findAllOrdered into fillList, which turns each cursor row into an item with
 * readRow. A write compiles its INSERT or UPDATE once into the inherited statement field, rebinds
 * it on every call and keeps it until the matching close method runs. The bind methods and readRow
 * share one column-to-field mapping, so a change to one must be repeated in the others.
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
import sk.alsato.tanzanit.model.invoice.Invoice;
import sk.alsato.tanzanit.model.invoice.InvoiceLine;
import sk.alsato.tanzanit.model.invoice.InvoiceList;

public class PersonTargetDao extends TableDao {

    public PersonTargetDao() {
        this(null);
    }

    public PersonTargetDao(TanzanitDatabase database) {
        super.setDatabase(database);
        tableName = "trg_Person";
        // All joins are inner, so a person target whose person, target value, target or code row
        // is missing never appears in a result; the aliases such as TargetName are the names
        // readRow looks up.
        customSelect = String.format("" +
                "        SELECT a.*," +
                "            p.FirstName AS PersonFirstName, p.LastName AS PersonLastName," +
                "            t.TargetId, t.TypeId AS TargetTypeId, t.Name AS TargetName," +
                "            tv.Frequency AS TargetFrequency," +
                "            tv.Period AS TargetPeriod," +
                "            ctt.Name AS TargetTypeName," +
                "            ctv.Name AS TargetValueName" +
                "       FROM %s a" +
                "       INNER JOIN reg_Person p ON p.PersonId = a.PersonId" +
                "       INNER JOIN trg_TargetValue tv ON tv.TargetValueId = a.TargetValueId" +
                "       INNER JOIN trg_Target t ON t.TargetId = tv.TargetId" +
                "       INNER JOIN cl_TargetType ctt ON ctt.CodeId = t.TypeId" +
                "       INNER JOIN ccl_TargetValue ctv ON ctv.CodeId = tv.ValueId ",
                "trg_Person");
        // This order uses the p and t aliases, which exist only in the joined select above.
        defaultOrder = "p.LastName, p.FirstName, t.TypeId, t.Name";
    }

    public void onLoaded(InvoiceList list) {
        // Called after a list has been loaded; nothing to do here.
    }

    public long insert(Invoice item) {
        // The statement is compiled on first use and then reused, and this column order fixes the
        // parameter positions that bindInsert fills, with TargetPersonId supplied as the tenth
        // value.
        if (insertStatement == null) {
            String sql = "INSERT INTO "
                    + tableName + " (PersonId,TargetValueId,Frequency,Period,StateUser," +
                    "RegTime,ModiTime,State,ServerTime,TargetPersonId) " +
                    "VALUES (?,?,?,?,?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        // Clearing first drops the values bound by the previous call.
        insertStatement.clearBindings();
        bindInsert(insertStatement, item);
        // executeInsert returns the new row id, or -1 when the insert fails.
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        // Setting the field to null makes the next insert compile a new statement.
        if (insertStatement != null) insertStatement.close();
        insertStatement = null;
    }

    public int update(Invoice item) {
        // Positions one to nine are the SET values and the tenth is the TargetPersonId key, which
        // is why bindUpdate binds the sequence field last.
        if (updateStatement == null) {
            String sql = "UPDATE "
                    + tableName + " SET PersonId=?,TargetValueId=?,Frequency=?,Period=?,StateUser=?," +
                    "RegTime=?,ModiTime=?,State=?,ServerTime=? WHERE TargetPersonId=?";
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        bindUpdate(updateStatement, item);
        // Returns the number of changed rows, which is zero when no row has that TargetPersonId.
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) updateStatement.close();
        updateStatement = null;
    }

    /**
     * Adds one condition for each criteria field that is set and leaves the joining to the
     * inherited buildWhere; a null criteria gives an empty string, which findAllOrdered treats as
     * no WHERE clause.
     */
    public String buildWhereClause(InvoiceLine criteria) {
        String where = "";
        if (criteria != null) {
            ArrayList<String> parts = new ArrayList<>();
            if (criteria.unitCount != 0) parts.add(String.format("a.PersonId = %d", criteria.unitCount));
            if (criteria.itemCode > 0) parts.add(String.format("a.TargetValueId = %d", criteria.itemCode));
            if (criteria.lineOrder > 0) parts.add(String.format("a.Frequency = %d", criteria.lineOrder));
            if (criteria.lineType > 0) parts.add(String.format("a.StateUser = %d", criteria.lineType));
            // Most filters treat zero as unset, but State filters whenever parentId is zero or
            // more, so a caller must pass a negative value to skip it; unitCount 5 with parentId
            // -1 gives just "a.PersonId = 5".
            if (criteria.parentId >= 0) parts.add(String.format("a.State = %d", criteria.parentId));
            if (criteria.quantity != 0) parts.add(String.format("a.TargetPersonId = %d", criteria.quantity));
            // The free-text condition is added unchanged, so it must be valid SQL for the aliases
            // in the joined select.
            if (!TextUtil.isEmpty(criteria.condition)) parts.add(criteria.condition);
            where = buildWhere(criteria, parts);
        }
        return where;
    }

    public InvoiceList findAll(InvoiceLine criteria) {
        return findAllOrdered(criteria, defaultOrder);
    }

    public InvoiceList findAllOrdered(InvoiceLine criteria, String orderBy) {
        // An empty where or order string adds nothing, so a null criteria with a null order yields
        // the bare joined select.
        String select = !(TextUtil.isEmpty(customSelect)) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);
        String where = buildWhereClause(criteria);
        orderBy = TextUtil.isEmpty(orderBy) ? null : orderBy;
        String query = String.format("%s%s%s",
                select,
                !TextUtil.isEmpty(where) ? String.format(" WHERE %s", where) : "",
                !TextUtil.isEmpty(orderBy) ? String.format(" ORDER BY %s", orderBy) : "");
        InvoiceList list = new InvoiceList();
        fillList(list, query);
        return list;
    }

    public Invoice findFirst(InvoiceLine criteria) {
        // With no order passed, SQLite decides the row order, so the first item found here need
        // not be the first under the default order.
        List<Invoice> items = findAllOrdered(criteria, null);
        return (items.size() > 0) ? items.get(0) : null;
    }

    public void fillList(InvoiceList list, String query) {
        // The finally block closes the cursor even when readRow throws; onLoaded runs only after
        // every row has been read.
        Cursor cursor = rawQuery(query);
        try {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        list.add(readRow(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            cursor.close();
        }
        onLoaded(list);
    }

    public void bindInsert(SQLiteStatement st, Invoice item) {
        // The positions follow the INSERT column list: person, target value, frequency, period,
        // state user, RegTime, ModiTime, State, ServerTime, TargetPersonId.
        st.bindLong(1, item.kind);
        st.bindLong(2, item.state);
        st.bindLong(3, item.lineCount);
        st.bindLong(4, item.pageCount);
        st.bindLong(5, item.copyCount);
        st.bindString(6, TextUtil.formatDate(item.issueDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime does not come from the item; it is set to the device's current time on every
        // bind.
        st.bindString(7, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        st.bindLong(8, item.priority);
        st.bindString(9, item.number);
        st.bindLong(10, item.sequence);
    }

    public void bindUpdate(SQLiteStatement st, Invoice item) {
        // Uses the same values and positions as bindInsert, but here the tenth value is the WHERE
        // key that selects the row.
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

    public Invoice readRow(Cursor cursor) {
        Invoice item = new Invoice();
        int index;
        // Period starts at -1 so that a missing or NULL column can be told apart from a stored
        // zero.
        item.pageCount = -1;
        // getColumnIndex returns -1 for a column the query did not return, and the isNull check
        // keeps a field's default when the column holds NULL.
        index = cursor.getColumnIndex("PersonId");
        if ((index > -1) && !cursor.isNull(index)) item.kind = cursor.getInt(index);
        index = cursor.getColumnIndex("TargetValueId");
        if ((index > -1) && !cursor.isNull(index)) item.state = cursor.getInt(index);
        index = cursor.getColumnIndex("Frequency");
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
        index = cursor.getColumnIndex("TargetPersonId");
        if ((index > -1) && !cursor.isNull(index)) item.sequence = cursor.getInt(index);
        CursorUtil.getStringOrDefault(cursor, "PersonFirstName", "");
        CursorUtil.getStringOrDefault(cursor, "PersonLastName", "");

        CursorUtil.getIntOrDefault(cursor, "TargetId", 0);
        // These joined columns come from the aliases in the constructor's select; each is stored
        // in two fields, and a missing column gives an empty string or zero.
        item.targetName = item.customerName = CursorUtil.getStringOrDefault(cursor, "TargetName", "");
        CursorUtil.getIntOrDefault(cursor, "TargetTypeId", 0);
        item.typeName = item.note = CursorUtil.getStringOrDefault(cursor, "TargetTypeName", "");

        item.defaultFrequency = item.vatRate = CursorUtil.getIntOrDefault(cursor, "TargetFrequency", 0);
        // TargetPeriod falls back to -1, the same as the Period default.
        item.discount = CursorUtil.getIntOrDefault(cursor, "TargetPeriod", -1);
        item.targetCode = item.currency = CursorUtil.getStringOrDefault(cursor, "TargetValueName", "");


        // A row whose item fails isValid maps to null.
        if (item.isValid()) return item;
        else return null;
    }

}
