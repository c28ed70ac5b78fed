/*
 * Reads and writes cal_RoutePerson rows as Reminder2 items. findByFilter and findByFilterOrdered
 * append buildWhere's conditions and an ORDER BY to customSelect. loadInto runs that query and
 * converts each row with readRow, dropping inactive ones, and repeated route/person pairs are then
 * removed. Writes go either through ContentValues from toContentValues (insertRow) or through the
 * cached prepared statements of insert and update, both bound by bindUpdate in one column order.
 * Those statements live across calls until closeInsertStatement or closeUpdateStatement releases
 * them.
 */
package sk.alsato.tanzanit.event.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model.calendar.EventOwnerList;
import sk.alsato.tanzanit.model.calendar.ItemTypeA;
import sk.alsato.tanzanit.model.calendar.Reminder2;
import sk.alsato.tanzanit.records.Document;

public class RoutePersonDao extends TableDao {

    //Constructors

    public RoutePersonDao() { this(null); }
    public RoutePersonDao(TanzanitDatabase database) {
        super();

        this.setDatabase(database);
        tableName = "cal_RoutePerson";

        // The INNER JOIN to reg_Person drops route rows without a matching person. Addresses come
        // through the person's contact register via LEFT JOINs. If a person matches more than one
        // address, one route row is returned once per address, which findByFilterOrdered later
        // collapses.
        this.customSelect =
                "SELECT a.*, " +
                "       p.TypeId AS PersonTypeId, p.FirstName AS PersonFirstName, p.MiddleName AS PersonMiddleName, p.LastName AS PersonLastName, p.SpecCodes AS PersonSpecCodes, " +
                "       cltb.Name AS TitleBeforeName, " +
                "       clta.Name AS TitleAfterName, " +
                "       ad.AddressId, ad.Street, ad.StreetNumber, ad.Latitude, ad.Longitude, " +
                "       clCi2.Name as CityName, " +
                "       clZi2.Name AS ZipName, " +
                "       clCn2.Name AS CountryName " +
                "  FROM %s a " +
                "  INNER JOIN reg_Person p ON p.PersonId = a.PersonId " +
                "  LEFT OUTER JOIN ( " +
                "                  select pc.PersonId, ra.AddressId " +
                "                   from reg_PersonContact pc " +
                "                   inner join reg_Register r on r.RegisterId = pc.RegisterId " +
                "                   inner join reg_RegisterAddress ra on ra.RegisterId = r.RegisterId " +
                "                   inner join reg_Address ad on ad.AddressId = ra.AddressId " +
                "                   where pc.TypeId = 1 and r.State not in (%s, %s) and ra.TypeId = 1 and ad.State not in (%s, %s) " +
                "                 ) adr2 ON adr2.PersonId = p.PersonId " +
                "  LEFT OUTER JOIN reg_Address ad ON ad.AddressId = adr2.AddressId " +
                "  LEFT OUTER JOIN cl_City clCi2 ON clCi2.CodeId = ad.CityId " +
                "  LEFT OUTER JOIN cl_Zip clZi2 ON clZi2.CodeId = ad.ZipId " +
                "  LEFT OUTER JOIN cl_Country clCn2 ON clCn2.CodeId = ad.CountryId " +
                "  LEFT OUTER JOIN cl_Title cltb ON p.TitleBeforeId = cltb.CodeId " +
                "  LEFT OUTER JOIN cl_Title clta ON p.TitleAfterId = clta.CodeId";

        // String.format runs over the whole query once here, filling the table name and the two
        // state values excluded for both registers and addresses. Any literal percent sign added
        // to this SQL must therefore be written as %%.
        this.customSelect = String.format(this.customSelect,
                tableName,
                1, 4, 1, 4);

        defaultOrder = "a.TimeFrom";
    }

    public void loadInto(EventOwnerList destination, String query) {
        Cursor cursor = rawQuery(query);
        try {
            // Rows for which readRow returns null are skipped. The cursor is closed in finally
            // even if readRow throws. afterLoad then runs on the list, also when it is empty, but
            // not after an exception.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    Reminder2 row = readRow(cursor);
                    if (row != null) destination.add(row);
                } while(cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        afterLoad(destination);
    }

    public EventOwnerList findByFilter(ItemTypeA filter) {
        return findByFilterOrdered(filter, defaultOrder);
    }

    public EventOwnerList findByFilterOrdered(ItemTypeA filter, String sortOrder) {
        // Without customSelect, a plain table SELECT is used, and readRow simply finds no person
        // or address columns.
        String sql = !TextUtil.isEmpty(this.customSelect) ? this.customSelect : String.format("SELECT a.* FROM %s a", tableName);
        String where = buildWhere(filter);

        // sortOrder is SQL text appended as given, e.g. "a.TimeFrom" yields "... ORDER BY
        // a.TimeFrom". An empty string is treated like null and adds nothing.
        if (TextUtil.isEmpty(sortOrder)) sortOrder = null;

        sql = String.format("%s%s%s",
                sql,
                !TextUtil.isEmpty(where) ? String.format(" WHERE %s", where) : "",
                !TextUtil.isEmpty(sortOrder) ? String.format(" ORDER BY %s", sortOrder) : "");

        EventOwnerList result = new EventOwnerList();
        loadInto(result, sql);
        // Example: person 7 on route 3 with two matching addresses gives two rows keyed (3, 7).
        // The first is kept because indexOfKey reports -1, and the second is dropped, so the
        // earlier row in sort order wins. Rows with personId 0 are always kept, and results of
        // zero or one row skip this pass.
        if (result.size() > 1) {
            // check for double routes of the same person
            EventOwnerList tmp = new EventOwnerList();
            for (Reminder2 rr : result) {
                if (rr.personId == 0 || tmp.indexOfKey(rr.routeId, rr.personId) == -1) {
                    tmp.add(rr);
                }
            }
            result = tmp;
        }

        return result;
    }

    public int insertRow(Reminder2 item) {
        ContentValues insertValues = toContentValues(item, true);
        // SQLiteDatabase.insert returns the new row id, or -1 on failure; the long is narrowed to
        // int.
        return (int) database.getDatabase().insert(tableName, null, insertValues);
    }

    public void bindInsert(SQLiteStatement stmt, Reminder2 item) {
        // The insert and update SQL list their placeholders in the same order: TimeFrom through
        // ServerTime, then RouteId and PersonId, which in update form the WHERE clause. One binder
        // therefore serves both, and reordering either SQL string means changing bindUpdate.
        bindUpdate(stmt, item);
    }

    public void bindUpdate(SQLiteStatement stmt, Reminder2 item) {
        int n = 0;
        // Bind positions start at 1, hence the pre-increment from 0. Null dates go to formatDate
        // with "" as fallback. TimeFrom and TimeTo keep minutes while the other times keep
        // seconds, matching the formats readRow parses.
        stmt.bindString(++n, TextUtil.formatDate(item.timeFrom, "yyyy-MM-dd'T'HH:mm", ""));  // TimeFrom
        stmt.bindString(++n, TextUtil.formatDate(item.timeTo, "yyyy-MM-dd'T'HH:mm", ""));  // TimeTo
        stmt.bindString(++n, TextUtil.formatDate(item.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));  // RegTime
        // Always the current time, never the item's endDate.
        stmt.bindString(++n, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));  // ModiTime
        stmt.bindString(++n, TextUtil.formatDate(item.deletedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));  // ServerTime
        stmt.bindLong(++n, item.routeId);  // RouteId
        stmt.bindLong(++n, item.personId);  // PersonId
    }

    public ContentValues toContentValues(Reminder2 item, boolean includePk) {

        ContentValues result = new ContentValues();

        // Columns named in the inherited ignoredColumns are left out of the values; a null
        // collection means every column is written.
        if (ignoredColumns == null || !ignoredColumns.contains("TimeFrom")) {
            result.put("TimeFrom", TextUtil.formatDate(item.timeFrom, "yyyy-MM-dd'T'HH:mm", ""));
        }
        if (ignoredColumns == null || !ignoredColumns.contains("TimeTo")) {
            result.put("TimeTo", TextUtil.formatDate(item.timeTo, "yyyy-MM-dd'T'HH:mm", ""));
        }
        if (ignoredColumns == null || !ignoredColumns.contains("RegTime")) {
            // A null start date is replaced with the current time. insert instead writes an empty
            // string for it.
            Date date = item.startDate != null ? item.startDate : Calendar.getInstance().getTime();
            result.put("RegTime", TextUtil.formatDate(date, "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if (ignoredColumns == null || !ignoredColumns.contains("ModiTime")) {
            result.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if (ignoredColumns == null || !ignoredColumns.contains("ServerTime")) {
            // A null deletedDate becomes the current time here, whereas bindUpdate binds it with
            // the "" fallback.
            Date date = item.deletedDate != null ? item.deletedDate : Calendar.getInstance().getTime();
            result.put("ServerTime", TextUtil.formatDate(date, "yyyy-MM-dd'T'HH:mm:ss", ""));
        }

        if (ignoredColumns == null || !ignoredColumns.contains("RouteId")) {
            result.put("RouteId", item.routeId);
        }
        if (ignoredColumns == null || !ignoredColumns.contains("PersonId")) {
            result.put("PersonId", item.personId);
        }

        return result;
    }

    public Reminder2 readRow(Cursor cursor) {
        Reminder2 result = new Reminder2();
        int idx;

        idx = cursor.getColumnIndex("TimeFrom");
        // Each column is read only when present and non-null, so this reader works on both
        // customSelect rows and plain table rows; absent columns leave Reminder2 defaults.
        if (idx > -1 && !cursor.isNull(idx)) result.timeFrom = TextUtil.parseDate(cursor.getString(idx), "yyyy-MM-dd'T'HH:mm");
        idx = cursor.getColumnIndex("TimeTo");
        if (idx > -1 && !cursor.isNull(idx)) result.timeTo = TextUtil.parseDate(cursor.getString(idx), "yyyy-MM-dd'T'HH:mm");
        idx = cursor.getColumnIndex("RegTime");
        if (idx > -1 && !cursor.isNull(idx)) result.startDate = TextUtil.parseDate(cursor.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
        idx = cursor.getColumnIndex("ModiTime");
        if (idx > -1 && !cursor.isNull(idx)) result.endDate = TextUtil.parseDate(cursor.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
        idx = cursor.getColumnIndex("ServerTime");
        if (idx > -1 && !cursor.isNull(idx)) result.deletedDate = TextUtil.parseDate(cursor.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");

        idx = cursor.getColumnIndex("RouteId");
        if (idx > -1 && !cursor.isNull(idx)) result.routeId = cursor.getInt(idx);
        idx = cursor.getColumnIndex("PersonId");
        if (idx > -1 && !cursor.isNull(idx)) result.personId = cursor.getInt(idx);

        idx = cursor.getColumnIndex("PersonTypeId");
        if (idx > -1 && !cursor.isNull(idx)) result.personTypeId = cursor.getInt(idx);
        idx = cursor.getColumnIndex("PersonFirstName");
        if (idx > -1 && !cursor.isNull(idx)) result.personFirstName = cursor.getString(idx);
        idx = cursor.getColumnIndex("PersonMiddleName");
        if (idx > -1 && !cursor.isNull(idx)) result.personMiddleName = cursor.getString(idx);
        idx = cursor.getColumnIndex("PersonLastName");
        if (idx > -1 && !cursor.isNull(idx)) result.personLastName = cursor.getString(idx);
        // title names are read but not stored
        idx = cursor.getColumnIndex("TitleBeforeName");
        if (idx > -1 && !cursor.isNull(idx)) cursor.getString(idx);
        idx = cursor.getColumnIndex("TitleAfterName");
        if (idx > -1 && !cursor.isNull(idx)) cursor.getString(idx);
        idx = cursor.getColumnIndex("PersonSpecCodes");
        if (idx > -1 && !cursor.isNull(idx)) result.personSpecCodes = cursor.getString(idx);

        // A Document is attached even when no address was joined. Its fields hold the address as
        // follows: AddressId in kind, Street in number, StreetNumber in issuer, CityName in city,
        // ZipName in street, CountryName in comment, Latitude in amount and Longitude in tax.
        result.category = new Document();
        idx = cursor.getColumnIndex("AddressId");
        if (idx > -1 && !cursor.isNull(idx)) result.category.kind = cursor.getInt(idx);
        idx = cursor.getColumnIndex("Street");
        if (idx > -1 && !cursor.isNull(idx)) result.category.number = cursor.getString(idx);
        idx = cursor.getColumnIndex("StreetNumber");
        if (idx > -1 && !cursor.isNull(idx)) result.category.issuer = cursor.getString(idx);
        idx = cursor.getColumnIndex("CityName");
        if (idx > -1 && !cursor.isNull(idx)) result.category.city = cursor.getString(idx);
        idx = cursor.getColumnIndex("ZipName");
        if (idx > -1 && !cursor.isNull(idx)) result.category.street = cursor.getString(idx);
        idx = cursor.getColumnIndex("CountryName");
        if (idx > -1 && !cursor.isNull(idx)) result.category.comment = cursor.getString(idx);
        idx = cursor.getColumnIndex("Latitude");
        if (idx > -1 && !cursor.isNull(idx)) result.category.amount = cursor.getDouble(idx);
        idx = cursor.getColumnIndex("Longitude");
        if (idx > -1 && !cursor.isNull(idx)) result.category.tax = cursor.getDouble(idx);

        // Inactive rows yield null, which loadInto leaves out.
        return (result.isActive()) ? result : null;
    }

    public void afterLoad(EventOwnerList loadedList) { }

    public String buildWhere(ItemTypeA filter) {
        if (filter == null) return "";

        ArrayList<String> where = new ArrayList<>();

        // Zero means no condition: typeId restricts a.RouteId and sortOrder restricts a.PersonId.
        // For typeId 3 and sortOrder 0, the list holds only "a.RouteId = 3" before the
        // two-argument buildWhere combines it.
        if (filter.typeId != 0) {
            where.add(String.format("a.RouteId = %d", filter.typeId));
        }
        if (filter.sortOrder != 0) {
            where.add(String.format("a.PersonId = %d", filter.sortOrder));
        }

        return buildWhere(filter, where);
    }

    //Edit Methods

    public void deleteByRouteId(int id) {
        // Removes every person row of the route; the id is bound as a string argument instead of
        // being formatted into the SQL.
        String sql = String.format("DELETE FROM %s WHERE RouteId = ?", tableName);

        database.execute(sql, new String[] { String.valueOf(id) });
    }

    public long insert(Reminder2 item) {
        // Compiled once and cached in insertStatement. clearBindings drops the previous item's
        // values before the next are bound.
        if (insertStatement == null) {
            String sql = "INSERT INTO " + tableName +
                    " (TimeFrom,TimeTo,RegTime,ModiTime,ServerTime,RouteId,PersonId) VALUES (?,?,?,?,?,?,?)";

            insertStatement = database.getDatabase().compileStatement(sql);
        }

        insertStatement.clearBindings();
        bindInsert(insertStatement, item);

        // executeInsert returns the new row id, or -1 on failure.
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
            // Resetting to null makes the next insert compile a fresh statement.
            insertStatement = null;
        }
    }

    public int update(Reminder2 item) {
        if (updateStatement == null) {
            String sql = "UPDATE " + tableName +
                    " SET TimeFrom=?,TimeTo=?,RegTime=?,ModiTime=?,ServerTime=? " +
                    "WHERE RouteId=? AND PersonId=?";

            updateStatement = database.getDatabase().compileStatement(sql);
        }

        updateStatement.clearBindings();
        bindUpdate(updateStatement, item);

        // Returns the number of rows changed, 0 when no row has this RouteId and PersonId; the key
        // columns themselves are never updated.
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
            updateStatement = null;
        }
    }

}
