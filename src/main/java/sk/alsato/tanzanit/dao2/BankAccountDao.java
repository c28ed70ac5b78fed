/*
 * Reads and writes bank account rows in the reg_BankAccount SQLite table, mapping each row to a
 * Contact. Queries are built from a Slot2 filter by buildWhere and run by list, exists and their
 * id shortcuts. list selects through a join with cl_Bank, so each row also carries the bank name.
 * Writes go either through ContentValues (insertRow, updateRow) or through compiled statements
 * that are built on first use, reused and released by the matching close method. A database must
 * be set, through the constructor or setDatabase, before any query or write.
 */
package sk.alsato.tanzanit.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.records.Contact;
import sk.alsato.tanzanit.records.ContactList;
import sk.alsato.tanzanit.records.Slot2;

public class BankAccountDao extends TableDao {
    public BankAccountDao() {
        this(null);
    }

    public BankAccountDao(TanzanitDatabase database) {
        super.setDatabase(database);
        tableName = "reg_BankAccount";
        // Only list uses this join; exists counts from the bare table. A row whose BankId has no
        // cl_Bank entry is therefore counted by exists but left out by list, findFirst and
        // findById.
        customSelect = String.format("SELECT a.*, clb.Name as BankName FROM %s a INNER JOIN cl_Bank clb on clb.CodeId = a.BankId", tableName);
    }

    /**
     * Hook that fillList runs after every load, even when nothing was read; it is empty here so
     * that subclasses can override it.
     */
    public void onLoaded(ContactList items) {
    }

    public long insertCompiled(Contact item) {
        // The statement is compiled once and kept in the inherited insertStatement field.
        // clearBindings removes the previous item's values before the new ones are bound.
        if(insertStatement == null){
            String sql = "INSERT INTO " + tableName + " (Iban,BankId,RegTime,ModiTime,State,ServerTime,BankAccountId) VALUES (?,?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        insertStatement.clearBindings();
        bindInsert(insertStatement, item);
        // Returns the new row id, or -1 when executeInsert fails.
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        // Closing the statement and setting it to null makes the next insertCompiled compile a
        // fresh one; when no statement is open, this only resets the field.
        if (insertStatement != null)
            insertStatement.close();
        insertStatement = null;
    }

    public int updateCompiled(Contact item) {
        if(updateStatement == null){
            // BankAccountId is the seventh placeholder here, as in the insert SQL, which lets
            // bindUpdate bind the same positions as bindInsert.
            String sql = "UPDATE " + tableName + " SET Iban=?,BankId=?,RegTime=?,ModiTime=?,State=?,ServerTime=? WHERE BankAccountId=?";
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        bindUpdate(updateStatement, item);
        // Returns the number of rows changed, which is 0 when no row has that BankAccountId.
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null)
            updateStatement.close();
        updateStatement = null;
    }

    /**
     * Each filter applies only when its value is in range: BankId and BankAccountId when above 0,
     * State when 0 or more. For column 5, seatIndex -1 and row 0, only "a.BankId = 5" is passed to
     * the inherited two-argument buildWhere. A null slot yields an empty string, which means no
     * WHERE clause.
     */
    public String buildWhere(Slot2 slot) {
        String where = "";
        if (slot != null) {
            ArrayList<String> conditions = new ArrayList();
            if (slot.column > 0)
                conditions.add(String.format("a.BankId = %d", slot.column));
            if (slot.seatIndex >= 0)
                conditions.add(String.format("a.State = %d", slot.seatIndex));
            if (slot.row > 0)
                conditions.add(String.format("a.BankAccountId = %d", slot.row));
            where = buildWhere(slot, conditions);
        }
        return where;
    }

    public boolean existsById(int id) {
        // Only row is set on the new Slot2; any filter that its other fields enable by default
        // applies as well.
        Slot2 item = new Slot2();
        item.row = id;
        return exists(item);
    }

    public boolean exists(Slot2 slot) {
        String where = buildWhere(slot);
        // The alias a is needed because buildWhere prefixes every column with it.
        String sql = String.format("SELECT COUNT(*) FROM %s a %s", tableName, !TextUtil.isEmpty(where) ? String.format(" WHERE %s", where) : "");
        return database.queryIntSimple(sql) > 0;
    }

    public ContactList list(Slot2 slot, String order) {
        String cols = !TextUtil.isEmpty(customSelect) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);
        String where = buildWhere(slot);
        // The order string is appended as given after ORDER BY; when it is null or empty, SQLite
        // decides the result order. With an empty filter, the query is the select part alone.
        String sql = String.format("%s%s%s", cols, !TextUtil.isEmpty(where) ? String.format(" WHERE %s", where) : "", !TextUtil.isEmpty(order) ? String.format(" ORDER BY %s", order) : "");
        ContactList items = new ContactList();
        fillList(items, sql);
        return items;
    }

    public Contact findById(int id) {
        Slot2 item = new Slot2();
        item.row = id;
        return findFirst(item);
    }

    public Contact findFirst(Slot2 slot) {
        // No ordering is passed, so when several rows match, which one comes first is not fixed.
        ArrayList<Contact> items = list(slot, null);
        return items.size() > 0 ? items.get(0) : null;
    }

    public void fillList(ContactList items, String sql) {
        Cursor cursor = rawQuery(sql);
        try {
            // getCount is checked first so that an empty result never enters the loop; rows that
            // readRow rejects are skipped.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    Contact item = readRow(cursor);
                    if (item != null)
                        items.add(item);
                }
                while (cursor.moveToNext());
            }
        } finally {
            // The cursor is closed even if readRow throws, and onLoaded runs only after the cursor
            // is closed.
            cursor.close();
        }
        onLoaded(items);
    }

    public int insertRow(Contact item) {
        ContentValues values = toContentValues(item, true);
        // SQLiteDatabase.insert returns the row id, or -1 on error; the value is narrowed to int.
        return (int) database.getDatabase().insert(tableName, null, values);
    }

    public void bindInsert(SQLiteStatement stmt, Contact item) {
        // A null or empty Iban is bound as SQL NULL, not as an empty string.
        if (TextUtil.isEmpty(item.contactValue))
            stmt.bindNull(1);
        else
            stmt.bindString(1, item.contactValue);
        stmt.bindLong(2, item.typeCode);
        stmt.bindString(3, TextUtil.formatDate(item.dateFrom, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is always the current time, whatever the item holds. dateFrom and dateChecked
        // are passed as they are, without the fallback to the current time that toContentValues
        // applies.
        stmt.bindString(4, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(5, item.priority);
        stmt.bindString(6, TextUtil.formatDate(item.dateChecked, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(7, item.personKey);
    }

    /**
     * Binds the same values in the same positions as bindInsert, which matches the update SQL,
     * where BankAccountId comes last for the WHERE clause.
     */
    public void bindUpdate(SQLiteStatement stmt, Contact item) {
        if (TextUtil.isEmpty(item.contactValue))
            stmt.bindNull(1);
        else
            stmt.bindString(1, item.contactValue);
        stmt.bindLong(2, item.typeCode);
        stmt.bindString(3, TextUtil.formatDate(item.dateFrom, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(4, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(5, item.priority);
        stmt.bindString(6, TextUtil.formatDate(item.dateChecked, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(7, item.personKey);
    }

    public ContentValues toContentValues(Contact item, boolean insert) {
        ContentValues values = new ContentValues();
        // A column named in ignoredColumns is left out of the values; a null ignoredColumns writes
        // every column. A missing RegTime or ServerTime date becomes the current time, and
        // ModiTime is always the current time.
        if (ignoredColumns == null || !ignoredColumns.contains("Iban"))
            values.put("Iban", item.contactValue);
        if (ignoredColumns == null || !ignoredColumns.contains("BankId"))
            values.put("BankId", item.typeCode);
        if (ignoredColumns == null || !ignoredColumns.contains("RegTime"))
            values.put("RegTime", TextUtil.formatDate(item.dateFrom != null ? item.dateFrom : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (ignoredColumns == null || !ignoredColumns.contains("ModiTime"))
            values.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (ignoredColumns == null || !ignoredColumns.contains("State"))
            values.put("State", item.priority);
        if (ignoredColumns == null || !ignoredColumns.contains("ServerTime"))
            values.put("ServerTime", TextUtil.formatDate(item.dateChecked != null ? item.dateChecked : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (ignoredColumns == null || !ignoredColumns.contains("BankAccountId"))
            values.put("BankAccountId", item.personKey);
        return values;
    }

    public Contact readRow(Cursor cursor) {
        Contact item = new Contact();
        // getColumnIndex gives -1 for a column the query did not select, so each field is read
        // only when its column is present and not null.
        int iIban = cursor.getColumnIndex("Iban");
        if (iIban > -1 && !cursor.isNull(iIban))
            item.contactValue = cursor.getString(iIban);
        int iBankId = cursor.getColumnIndex("BankId");
        if (iBankId > -1 && !cursor.isNull(iBankId))
            item.typeCode = cursor.getInt(iBankId);
        int iRegTime = cursor.getColumnIndex("RegTime");
        if (iRegTime > -1 && !cursor.isNull(iRegTime))
            item.dateFrom = TextUtil.parseDate(cursor.getString(iRegTime), "yyyy-MM-dd'T'HH:mm:ss");
        int iModiTime = cursor.getColumnIndex("ModiTime");
        // The stored ModiTime is read into dateTo, but writes never take ModiTime from the item.
        if (iModiTime > -1 && !cursor.isNull(iModiTime))
            item.dateTo =  TextUtil.parseDate(cursor.getString(iModiTime), "yyyy-MM-dd'T'HH:mm:ss");
        int iState = cursor.getColumnIndex("State");
        if (iState > -1 && !cursor.isNull(iState))
            item.priority = cursor.getInt(iState);
        int iServerTime = cursor.getColumnIndex("ServerTime");
        if (iServerTime > -1 && !cursor.isNull(iServerTime))
            item.dateChecked =  TextUtil.parseDate(cursor.getString(iServerTime), "yyyy-MM-dd'T'HH:mm:ss");
        int iBankAccountId = cursor.getColumnIndex("BankAccountId");
        if (iBankAccountId > -1 && !cursor.isNull(iBankAccountId))
            item.personKey = cursor.getInt(iBankAccountId);
        // BankName comes from the joined cl_Bank table
        int iBankName = cursor.getColumnIndex("BankName");
        if (iBankName > -1 && !cursor.isNull(iBankName))
            item.note = cursor.getString(iBankName);
        // A row that fails isValid returns null, and fillList drops it.
        return item.isValid() ? item : null;
    }

    public int updateRow(Contact item) {
        ContentValues values = toContentValues(item, false);
        // Matches the row on personKey, the BankAccountId value, and returns the number of rows
        // changed.
        return database.getDatabase().update(tableName, values, "BankAccountId" + " = ?", new String[]{String.valueOf(item.personKey)});
    }

    public int updateStateByIds(ArrayList<String> ids, int value) {
        ContentValues values = new ContentValues();
        values.put("State", value);
        // The ids are joined into the IN list as given, so each one must already be a valid SQL
        // literal. For ["3", "7"] the clause is BankAccountId IN (3,7). Only State changes,
        // ModiTime is left as it was, and the result is the number of rows changed.
        return database.getDatabase().update(tableName, values, String.format("%s IN (%s)", "BankAccountId", TextUtils.join(",", ids)), null);
    }
}
