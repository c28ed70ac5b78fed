/*
 * Reads and writes rows of cal_EventRegister, each linking an event to a register, and maps them
 * to EventLink models. Queries start from a select that adds the register name and one type-1
 * address whose state is neither 1 nor 4. buildWhereClause supplies the filter conditions, and
 * loadList turns each cursor row into a model through fromCursor. Duplicates caused by the address
 * join are then dropped. Writes go either through compiled statements filled by bindInsert and
 * bindUpdate, which stay cached until the matching close method runs, or through ContentValues
 * built by toContentValues.
 */
package sk.alsato.tanzanit.event.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model.calendar.EventLink;
import sk.alsato.tanzanit.model.calendar.EventLinkCollection;
import sk.alsato.tanzanit.model.calendar.ItemTypeF;
import sk.alsato.tanzanit.records.Document;

public class EventRegisterDao extends TableDao {

    public EventRegisterDao() {
        // A DAO built this way has a null database until one is set, and every query or write
        // below dereferences database.
        this(null);
    }

    public EventRegisterDao(TanzanitDatabase database) {
        super.setDatabase(database);
        tableName = "cal_EventRegister";
        // The two %s placeholders in the address subquery become the literals 1 and 4, so
        // addresses in either state are skipped. The outer LEFT JOINs keep registers without a
        // matching address, leaving their address columns NULL.
        customSelect = String.format(" SELECT a.*, "
                + "     r.Name AS RegisterName, "
                + "     ad2.Street, ad2.StreetNumber, ad2.Latitude, ad2.Longitude, "
                + "     clCi2.Name AS CityName, "
                + "     clZi2.Name AS ZipName, "
                + "     clCn2.Name AS CountryName"
                + " FROM %s a"
                + " INNER JOIN reg_Register r ON r.RegisterId = a.RegisterId"
                + " LEFT OUTER JOIN ("
                + "                   select ra.RegisterId, ad.AddressId "
                + "                   from reg_RegisterAddress ra "
                + "                   inner join reg_Address ad on ad.AddressId = ra.AddressId "
                + "                   where ra.TypeId = 1 and ad.State not in (%s, %s)"
                + "                ) ra ON ra.RegisterId = a.RegisterId"
                + " LEFT OUTER JOIN reg_Address ad2 ON ad2.AddressId = ra.AddressId"
                + " LEFT OUTER JOIN cl_City clCi2 ON clCi2.CodeId = ad2.CityId"
                + " LEFT OUTER JOIN cl_Zip clZi2 ON clZi2.CodeId = ad2.ZipId"
                + " LEFT OUTER JOIN cl_Country clCn2 ON clCn2.CodeId = ad2.CountryId",
                "cal_EventRegister", 1, 4);
        // Default sort used by queryByFilter; it refers to alias r, which exists only in
        // customSelect and not in the plain fallback select.
        defaultOrder = "r.Name";
    }

    public void onListLoaded(EventLinkCollection collection) {
        // Hook invoked after loadList has filled the collection
    }

    public long insert(EventLink model) {
        String sql = null;
        // The statement is compiled once and reused for later inserts; clearBindings drops the
        // previous model's values before bindInsert sets all five placeholders.
        if (insertStatement == null) {
            sql = "INSERT INTO " + tableName +
                    " (" +
                    "RegTime,ModiTime,ServerTime,EventId,RegisterId" +
                    ") VALUES (" +
                    "?,?,?,?,?" +
                    ")";
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        insertStatement.clearBindings();
        bindInsert(insertStatement, model);
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
            // Nulling the field makes the next insert compile a fresh statement instead of reusing
            // the closed one.
            insertStatement = null;
        }
    }

    /**
     * Rewrites only the three time columns of the link keyed by EventId and RegisterId; bindUpdate
     * puts the key values at positions 4 and 5 to match the WHERE placeholders. Returns the number
     * of rows changed, 0 when no link matches.
     */
    public int update(EventLink model) {
        String sql = null;
        if (updateStatement == null) {
            sql = "UPDATE " + tableName +
                    " SET RegTime=?,ModiTime=?,ServerTime=?" +
                    " WHERE EventId=? AND RegisterId=?";
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        bindUpdate(updateStatement, model);
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
            updateStatement = null;
        }
    }

    /**
     * Maps the filter onto this table: typeId selects EventId, sortOrder selects RegisterId, and a
     * zero value adds no condition. For example, typeId 7 with sortOrder 0 gives the single
     * condition "a.EventId = 7", which buildWhere receives with the filter; a null filter yields
     * an empty string and so no WHERE clause.
     */
    public String buildWhereClause(ItemTypeF filter) {
        String add, where = "";
        if (filter != null) {
            ArrayList<String> wheres = new ArrayList<>();
            if (filter.typeId != 0) {
                add = String.format("a.EventId = %d", filter.typeId);
                wheres.add(add);
            }
            if (filter.sortOrder != 0) {
                add = String.format("a.RegisterId = %d", filter.sortOrder);
                wheres.add(add);
            }
            where = buildWhere(filter, wheres);
        }
        return where;
    }

    public void deleteByEventId(int eventId) {
        // Removes every link of the event whatever its register; the id is passed as a bound
        // argument, not spliced into the SQL.
        String sql = String.format("DELETE FROM %s WHERE EventId = ?", tableName);
        database.execute(sql, new String[]{String.valueOf(eventId)});
    }

    public EventLinkCollection queryByFilter(ItemTypeF filter) {
        return queryByFilterSorted(filter, defaultOrder);
    }

    /**
     * Builds the SQL as select, optional WHERE, then optional ORDER BY. With where "a.EventId = 7"
     * and sorted "r.Name", the text ends in " WHERE a.EventId = 7 ORDER BY r.Name". A null or
     * empty sorted leaves rows in the order SQLite returns them.
     */
    public EventLinkCollection queryByFilterSorted(ItemTypeF filter, String sorted) {
        String sql, where;

        sql = !TextUtil.isEmpty(customSelect) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);
        where = buildWhereClause(filter);
        if (TextUtil.isEmpty(sorted)) {
            sorted = null;
        }
        sql = String.format("%s%s%s",
                sql,
                (!TextUtil.isEmpty(where)) ? String.format(" WHERE %s", where) : "",
                (!TextUtil.isEmpty(sorted)) ? String.format(" ORDER BY %s", sorted) : ""
        );

        EventLinkCollection defaultCollection = new EventLinkCollection();
        loadList(defaultCollection, sql);
        // Keeps the first row seen for each eventId and registerId pair, so query order decides
        // which address survives. A single row needs no check.
        if (defaultCollection.size() > 1) {
            // Drop duplicate event/register pairs produced by the address join
            EventLinkCollection filteredCollection = new EventLinkCollection();
            for (EventLink item : defaultCollection) {
                if (filteredCollection.indexOfKey(item.eventId, item.registerId) == -1) {
                    filteredCollection.add(item);
                }
            }
            defaultCollection = filteredCollection;
        }

        return defaultCollection;
    }

    /**
     * Appends one fromCursor result per row after whatever the collection already holds, then
     * calls onListLoaded. The finally block closes the cursor even when fromCursor throws, and in
     * that case onListLoaded is not reached.
     */
    public void loadList(EventLinkCollection collection, String sql) {
        Cursor cursor = rawQuery(sql);
        try {
            int count = cursor.getCount();
            if (count > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        EventLink model = fromCursor(cursor);
                        collection.add(model);
                    }
                    while (cursor.moveToNext());
                }
            }
        } finally {
            cursor.close();
        }
        onListLoaded(collection);
    }

    /**
     * Inserts through SQLiteDatabase.insert rather than the cached statement, so columns named in
     * ignoredColumns are omitted and left to the table. The long row id is narrowed to int, and -1
     * still signals a failed insert.
     */
    public int insertValues(EventLink model) {
        int result;
        ContentValues values = toContentValues(model, true);
        SQLiteDatabase db = database.getDatabase();
        result = (int) db.insert(tableName, null, values);
        return result;
    }

    /**
     * Indices follow the column list in insert. ModiTime is always stamped with the current time,
     * not model.modifiedDate. ServerTime comes from deletedDate.
     */
    public void bindInsert(SQLiteStatement stmt, EventLink model) {
        stmt.bindString(1, TextUtil.formatDate(model.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(3, TextUtil.formatDate(model.deletedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(4, model.eventId);
        stmt.bindLong(5, model.registerId);
    }

    public void bindUpdate(SQLiteStatement stmt, EventLink model) {
        stmt.bindString(1, TextUtil.formatDate(model.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // Each update restamps ModiTime with the current time, while RegTime and ServerTime are
        // rewritten from the model.
        stmt.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(3, TextUtil.formatDate(model.deletedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(4, model.eventId);
        stmt.bindLong(5, model.registerId);
    }

    /**
     * Builds the column map for insertValues, skipping every column listed in ignoredColumns; a
     * null ignoredColumns writes all five. Unlike the bind methods, a null createdDate or
     * deletedDate is replaced here by the current time before formatting.
     */
    public ContentValues toContentValues(EventLink model, boolean active) {
        ContentValues values = new ContentValues();
        Date date;

        if (this.ignoredColumns == null || !this.ignoredColumns.contains("RegTime")) {
            date = (model.createdDate != null ? model.createdDate : new Date());
            values.put("RegTime", TextUtil.formatDate(date, "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if (this.ignoredColumns == null || !this.ignoredColumns.contains("ModiTime")) {
            values.put("ModiTime", TextUtil.formatDate(new Date(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if (this.ignoredColumns == null || !this.ignoredColumns.contains("ServerTime")) {
            date = (model.deletedDate != null ? model.deletedDate : new Date());
            values.put("ServerTime", TextUtil.formatDate(date, "yyyy-MM-dd'T'HH:mm:ss", ""));
        }

        if (this.ignoredColumns == null || !this.ignoredColumns.contains("EventId")) {
            values.put("EventId", model.eventId);
        }
        if (this.ignoredColumns == null || !this.ignoredColumns.contains("RegisterId")) {
            values.put("RegisterId", model.registerId);
        }

        return values;
    }

    /**
     * Each column is looked up by name and checked for -1 and NULL, so the method reads both the
     * joined customSelect rows and plain table rows. A missing or NULL column leaves the model's
     * default.
     */
    public EventLink fromCursor(Cursor cursor) {
        int index;
        EventLink model = new EventLink();

        index = cursor.getColumnIndex("RegTime");
        if (index > -1 && !cursor.isNull(index)) {
            model.createdDate = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        index = cursor.getColumnIndex("ModiTime");
        if (index > -1 && !cursor.isNull(index)) {
            model.modifiedDate = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        index = cursor.getColumnIndex("ServerTime");
        if (index > -1 && !cursor.isNull(index)) {
            model.deletedDate = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }

        index = cursor.getColumnIndex("EventId");
        if (index > -1 && !cursor.isNull(index)) {
            model.eventId = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("RegisterId");
        if (index > -1 && !cursor.isNull(index)) {
            model.registerId = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("RegisterName");
        if (index > -1 && !cursor.isNull(index)) {
            model.name = cursor.getString(index);
        }
        // category is created even when the register has no address, in which case its fields keep
        // their defaults.
        model.category = new Document();

        // Address columns land in Document fields with other names: Street in number, StreetNumber
        // in issuer, CityName in city, ZipName in street, CountryName in comment, Latitude in
        // amount and Longitude in tax. Code reading the address back must follow the same mapping.
        index = cursor.getColumnIndex("Street");
        if (index > -1 && !cursor.isNull(index)) {
            model.category.number = cursor.getString(index);
        }
        index = cursor.getColumnIndex("StreetNumber");
        if (index > -1 && !cursor.isNull(index)) {
            model.category.issuer = cursor.getString(index);
        }
        index = cursor.getColumnIndex("CityName");
        if (index > -1 && !cursor.isNull(index)) {
            model.category.city = cursor.getString(index);
        }
        index = cursor.getColumnIndex("ZipName");
        if (index > -1 && !cursor.isNull(index)) {
            model.category.street = cursor.getString(index);
        }
        index = cursor.getColumnIndex("CountryName");
        if (index > -1 && !cursor.isNull(index)) {
            model.category.comment = cursor.getString(index);
        }

        index = cursor.getColumnIndex("Latitude");
        if (index > -1 && !cursor.isNull(index)) {
            model.category.amount = cursor.getDouble(index);
        }
        index = cursor.getColumnIndex("Longitude");
        if (index > -1 && !cursor.isNull(index)) {
            model.category.tax = cursor.getDouble(index);
        }

        // A row whose model reports isActive() false is returned as null instead of a model.
        if (!model.isActive()) {
            model = null;
        }

        return model;
    }

}
