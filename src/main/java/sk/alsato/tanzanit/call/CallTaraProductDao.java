/*
 * Stores and loads rows of call_TaraProduct, keyed by CallId, TaraId and BrandId, and maps them
 * onto AddressEntry. The mapping is LocationId to priority, Note to street, CallId to addressId,
 * TaraId to orderId and BrandId to kind. query combines customSelect, which joins the brand and
 * location names, with a WHERE from the filter, and fillList hands each cursor row to readRow.
 * Writes go through save with ContentValues from toValues, or through cached compiled statements
 * filled by bindInsert and bindUpdate. closeInsertStatement and closeUpdateStatement release those
 * statements.
 */
package sk.alsato.tanzanit.call;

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
import sk.alsato.tanzanit.model2.AddressEntry;
import sk.alsato.tanzanit.model2.AddressList;
import sk.alsato.tanzanit.model2.ContactDateRecord;

public class CallTaraProductDao extends TableDao<AddressEntry, ContactDateRecord, AddressList> {

    public CallTaraProductDao() {
        this(null);
    }

    public CallTaraProductDao(TanzanitDatabase database) {
        setDatabase(database);

        tableName = "call_TaraProduct";
        // The INNER JOIN drops any row whose BrandId has no cpr_Brand entry, so such rows never
        // reach readRow. The LEFT OUTER JOIN keeps rows without a location and leaves LocationName
        // NULL.
        customSelect = String.format(
                "        SELECT a.*," +
                        "         b.Name AS BrandName," +
                        "         cpl.Name AS LocationName" +
                        "         FROM %s a" +
                        "     INNER JOIN cpr_Brand b ON b.BrandId = a.BrandId" +
                        "     LEFT OUTER JOIN ccl_CallProductLocation cpl ON cpl.CodeId = a.LocationId",
                tableName);
        defaultOrder = "a.rowId";
    }

    /**
     * Empty hook that fillList calls after the cursor is closed.
     */
    public void onLoaded(AddressList items) {
    }

    /**
     * The INSERT is compiled once and kept in insertStatement. clearBindings removes the previous
     * entry's values before bindInsert fills all eight positions in the column order shown.
     * Returns the new rowid.
     */
    public long insert(AddressEntry object) {
        if (insertStatement == null) {
            String sql = "INSERT INTO " + tableName +
                    " (LocationId,Note,RegTime,ModiTime,ServerTime,CallId,TaraId,BrandId)" +
                    " VALUES (?,?,?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        insertStatement.clearBindings();
        bindInsert(insertStatement, object);
        return insertStatement.executeInsert();
    }

    /**
     * Releases the cached insert; the next insert call compiles a new one.
     */
    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
            insertStatement = null;
        }
    }

    /**
     * The five SET values come before the three keys in the WHERE, so the keys themselves are
     * never changed. Returns the number of rows changed.
     */
    public int update(AddressEntry object) {
        if (updateStatement == null) {
            String sql = "UPDATE " + tableName +
                    " SET LocationId=?,Note=?,RegTime=?,ModiTime=?,ServerTime=?" +
                    " WHERE CallId=? AND TaraId=? AND BrandId=?";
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
     * Filter fields map to columns: date to LocationId, code to CallId, sequence to TaraId and
     * type to BrandId. code is used whenever it is non-zero, but the other three are used only
     * when positive. For example, code 7 and type 3 give a.CallId = 7 and a.BrandId = 3.
     */
    public String buildWhere(ContactDateRecord filter) {
        if (filter == null)
            return "";
        ArrayList<String> parts = new ArrayList<>();

        if (filter.date > 0)
            parts.add(String.format("a.LocationId = %d", filter.date));
        if (filter.code != 0)
            parts.add(String.format("a.CallId = %d", filter.code));
        if (filter.sequence > 0)
            parts.add(String.format("a.TaraId = %d", filter.sequence));
        if (filter.type > 0)
            parts.add(String.format("a.BrandId = %d", filter.type));

        return buildWhere(filter, parts);
    }

    /**
     * Removes every row of the call, whatever its TaraId and BrandId.
     */
    public void deleteByCallId(int callId) {
        database.execute(
                String.format(
                        "DELETE FROM %s WHERE CallId = ?",
                        tableName
                ),
                new String[] {
                        String.valueOf(callId)
                }
        );
    }

    public AddressList findAll(ContactDateRecord filter) {
        return query(filter, defaultOrder);
    }

    /**
     * The order comes only from the defaultOrder argument. filter.sortOrder and pageSize are not
     * used, so every matching row is returned.
     */
    public AddressList query(ContactDateRecord filter, String defaultOrder) {
        AddressList items = new AddressList();

        String query = !TextUtil.isEmpty(customSelect) ?
                customSelect : String.format("SELECT a.* FROM %s a", tableName);

        String where = buildWhere(filter);

        String order = null;
        if (!TextUtil.isEmpty(defaultOrder)) {
            order = defaultOrder;
        }

        query = String.format("%s%s%s",
                query,
                !TextUtil.isEmpty(where) ? String.format(" WHERE %s", where) : "",
                !TextUtil.isEmpty(order) ? String.format(" ORDER BY %s", order) : ""
        );

        fillList(items, query);

        return items;
    }

    /**
     * The getCount() check skips an empty result. The cursor is closed in finally even if readRow
     * throws, and onLoaded runs only after a normal pass.
     */
    public void fillList(AddressList items, String query) {
        Cursor c = rawQuery(query);
        try {
            if (c.getCount() > 0 && c.moveToFirst()) {
                do {
                    AddressEntry call = readRow(c);
                    items.add(call);
                } while(c.moveToNext());
            }
        } finally {
            c.close();
        }

        onLoaded(items);
    }

    /**
     * Returns the rowid narrowed to int, or -1 when SQLiteDatabase.insert fails. Nothing runs
     * after the insert.
     */
    public int save(AddressEntry call) {
        ContentValues values = toValues(call, true);
        return (int) database.getDatabase().insert(tableName, null, values);
    }

    /**
     * The positions follow the insert column list. An empty Note is stored as NULL rather than as
     * an empty string.
     */
    public void bindInsert(SQLiteStatement statement, AddressEntry call) {
        statement.bindLong(1, call.priority);
        if (TextUtil.isEmpty(call.street)) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, call.street);
        }
        String date;
        date = TextUtil.formatDate(call.createdAt, "yyyy-MM-dd'T'HH:mm:ss", "");
        statement.bindString(3, date);
        date = TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", "");
        statement.bindString(4, date);
        date = TextUtil.formatDate(call.deletedAt, "yyyy-MM-dd'T'HH:mm:ss", "");
        statement.bindString(5, date);
        statement.bindLong(6, call.addressId); // pk
        statement.bindLong(7, call.orderId); // pk
        statement.bindLong(8, call.kind); // pk
    }

    /**
     * Positions follow the UPDATE text. LocationId, Note and the three dates fill the SET list,
     * and CallId, TaraId and BrandId fill the WHERE. An empty Note is bound as NULL, and ModiTime
     * is always the current time.
     */
    public void bindUpdate(SQLiteStatement statement, AddressEntry call) {
        statement.bindLong(1, call.priority);
        if (TextUtil.isEmpty(call.street)) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, call.street);
        }
        String date;
        date = TextUtil.formatDate(call.createdAt, "yyyy-MM-dd'T'HH:mm:ss", "");
        statement.bindString(3, date);
        date = TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", "");
        statement.bindString(4, date);
        date = TextUtil.formatDate(call.deletedAt, "yyyy-MM-dd'T'HH:mm:ss", "");
        statement.bindString(5, date);
        statement.bindLong(6, call.addressId); // pk
        statement.bindLong(7, call.orderId); // pk
        statement.bindLong(8, call.kind); // pk
    }

    /**
     * A column listed in ignoredColumns is left out of the map. A null createdAt or deletedAt
     * falls back to the current time. Note is put as it is, so an empty string stays empty here,
     * while bindInsert stores NULL for it.
     */
    public ContentValues toValues(AddressEntry call, boolean includeCols) {
        ContentValues values = new ContentValues();
        if (ignoredColumns == null || !ignoredColumns.contains("LocationId")) {
            values.put("LocationId", call.priority);
        }
        if (ignoredColumns == null || !ignoredColumns.contains("Note")) {
            values.put("Note", call.street);
        }
        if (ignoredColumns == null || !ignoredColumns.contains("RegTime")) {
            Date created = call.createdAt != null ? call.createdAt : Calendar.getInstance().getTime();
            String date = TextUtil.formatDate(created, "yyyy-MM-dd'T'HH:mm:ss", "");
            values.put("RegTime", date);
        }
        if (ignoredColumns == null || !ignoredColumns.contains("ModiTime")) {
            String date = TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", "");
            values.put("ModiTime", date);
        }
        if (ignoredColumns == null || !ignoredColumns.contains("ServerTime")) {
            Date deleted = call.deletedAt != null ? call.deletedAt : Calendar.getInstance().getTime();
            String date = TextUtil.formatDate(deleted, "yyyy-MM-dd'T'HH:mm:ss", "");
            values.put("ServerTime", date);
        }
        if (ignoredColumns == null || !ignoredColumns.contains("CallId")) {
            values.put("CallId", call.addressId); // pk
        }
        if (ignoredColumns == null || !ignoredColumns.contains("TaraId")) {
            values.put("TaraId", call.orderId); // pk
        }
        if (ignoredColumns == null || !ignoredColumns.contains("BrandId")) {
            values.put("BrandId", call.kind); // pk
        }
        return values;
    }

    /**
     * A field is read only when its column exists and is not NULL. BrandName and LocationName from
     * the joins go into city and zip, with an empty string when they are missing. The result is
     * null when isPersistable() is false.
     */
    public AddressEntry readRow(Cursor c) {
        AddressEntry call = new AddressEntry();

        int index;
        index = c.getColumnIndex("LocationId");
        if (index > -1 && !c.isNull(index)) {
            call.priority = c.getInt(index);
        }
        index = c.getColumnIndex("Note");
        if (index > -1 && !c.isNull(index)) {
            call.street = c.getString(index);
        }
        index = c.getColumnIndex("RegTime");
        if (index > -1 && !c.isNull(index)) {
            call.createdAt = TextUtil.parseDate(c.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        index = c.getColumnIndex("ModiTime");
        if (index > -1 && !c.isNull(index)) {
            call.updatedAt = TextUtil.parseDate(c.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        index = c.getColumnIndex("ServerTime");
        if (index > -1 && !c.isNull(index)) {
            call.deletedAt = TextUtil.parseDate(c.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        index = c.getColumnIndex("CallId");
        if (index > -1 && !c.isNull(index)) {
            call.addressId = c.getInt(index); // pk
        }
        index = c.getColumnIndex("TaraId");
        if (index > -1 && !c.isNull(index)) {
            call.orderId = c.getInt(index); // pk
        }
        index = c.getColumnIndex("BrandId");
        if (index > -1 && !c.isNull(index)) {
            call.kind = c.getInt(index); // pk
        }
        call.city = CursorUtil.getStringOrDefault(c, "BrandName", "");
        call.zip = CursorUtil.getStringOrDefault(c, "LocationName", "");

        call = call.isPersistable() ? call : null;

        return call;
    }

}
