/*
 * Reads and writes person-contact rows of reg_PersonContact, mapping each row to a Booking2 whose
 * year, month and day carry PersonId, TypeId and RegisterId. Queries are built by queryWithOrder
 * from a base select, the filter from buildWhereClause and an optional order. fillList then turns
 * each cursor row into a record through readRow and finally calls attachDetails. Writes either
 * reuse cached compiled statements (insertRow and updateRow, released by the close methods) or go
 * through ContentValues in insertAndLink, which then stores the register link via linkRegister.
 * loadByPersonId runs a wider joined query that adds address data and a distance from the stored
 * current position.
 */
package sk.alsato.tanzanit.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.location.Location;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.records.Booking2;
import sk.alsato.tanzanit.records.BookingList2;
import sk.alsato.tanzanit.records.Document;
import sk.alsato.tanzanit.records.Link;
import sk.alsato.tanzanit.records.Summary2;
import sk.alsato.tanzanit.records.Visit;
import sk.alsato.tanzanit.prefs.AppPrefs;

public class PersonContactDao extends TableDao {
    public PersonContactDao() {
        this(null);
    }

    /**
     * Sets the table and a base select that inner-joins cl_ContactType, so filtered queries drop
     * rows whose TypeId has no matching contact type, and each returned row carries TypeName.
     */
    public PersonContactDao(TanzanitDatabase database) {
        super.setDatabase(database);
        tableName = "reg_PersonContact";
        customSelect = String.format("SELECT a.*, ct.Name as TypeName FROM %s a INNER JOIN cl_ContactType ct ON ct.CodeId = a.TypeId", "reg_PersonContact");
    }

    public void attachDetails(BookingList2 result) {
        // Details are loaded only when the inherited rowCount equals 1; otherwise the records stay
        // without customer and slot.
        boolean complete = rowCount == 1;
        if (complete) {
            RegisterDao registerDao = new RegisterDao();
            PersonRegisterDao2 linkDao = new PersonRegisterDao2();
            for (Booking2 record : result) {
                // RegisterId (day) looks up the register used as the customer. The link filter
                // pairs PersonId (year) with RegisterId, and only the first matching visit becomes
                // the slot, so an empty result leaves slot untouched.
                record.customer = registerDao.findById(record.day);
                Link filter = new Link();
                filter.source = record.year;
                filter.target = record.day;
                ArrayList<Visit> visits = linkDao.selectByFilter(filter);
                if (visits.size() > 0) {
                    record.slot = visits.get(0);
                }
            }
        }
    }

    public long insertRow(Booking2 row) {
        // The statement is compiled once and cached in insertStatement, and clearBindings keeps
        // values from the previous row out of this one; closeInsertStatement nulls the field so a
        // later insertRow compiles afresh.
        if (insertStatement == null) {
            String sql = "INSERT INTO " + tableName
                    + " (RegTime,ModiTime,ServerTime,PersonId,TypeId,RegisterId) VALUES (?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        insertStatement.clearBindings();
        bindInsert(insertStatement, row);
        // executeInsert returns the new rowid, or -1 when the insert fails.
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
            insertStatement = null;
        }
    }

    public int updateRow(Booking2 row) {
        // PersonId, TypeId and RegisterId form the WHERE key, bound as parameters 4 to 6 by
        // bindUpdate, so only the three timestamps change; the result is the number of rows
        // touched, 0 when no row has that key.
        if (updateStatement == null) {
            String sql = "UPDATE " + tableName
                    + " SET RegTime=?,ModiTime=?,ServerTime=? WHERE PersonId=? AND TypeId=? AND RegisterId=?";
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        bindUpdate(updateStatement, row);
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
            updateStatement = null;
        }
    }

    /**
     * Each filter field adds a token only when set: count as PersonId when non-zero, total as
     * TypeId only when positive, maximum as RegisterId when non-zero. For count 12, total 0 and
     * maximum 5 the tokens are "a.PersonId = 12" and "a.RegisterId = 5", which are handed to
     * buildWhere; a null filter yields an empty string.
     */
    public String buildWhereClause(Summary2 aFilter) {
        String retVal = "";
        if (aFilter != null) {
            ArrayList<String> tokens = new ArrayList<>();
            if (aFilter.count != 0) {
                tokens.add(String.format("a.PersonId = %d", aFilter.count));
            }
            if (aFilter.total > 0) {
                tokens.add(String.format("a.TypeId = %d", aFilter.total));
            }
            if (aFilter.maximum != 0) {
                tokens.add(String.format("a.RegisterId = %d", aFilter.maximum));
            }
            retVal = buildWhere(aFilter, tokens);
        }
        return retVal;
    }

    public void deleteByPersonId(final int personId) {
        // The person id is passed as a bound argument rather than spliced into the SQL text.
        String sql = String.format("DELETE FROM %s WHERE PersonId = ?", tableName);
        database.execute(sql, new String[]{String.valueOf(personId)});
    }

    public BookingList2 findByFilter(Summary2 aFilter) {
        return queryWithOrder(aFilter, defaultOrder);
    }

    public BookingList2 queryWithOrder(Summary2 aFilter, String order) {
        // Falls back to a plain select of the table when customSelect is empty, and appends the
        // where and order parts only when they are non-empty. With the default customSelect and
        // order "a.TypeId", the SQL is the joined select, then " WHERE " plus the clause, then "
        // ORDER BY a.TypeId".
        String retVal = !TextUtil.isEmpty(customSelect) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);
        String whereExp = buildWhereClause(aFilter);
        if (TextUtil.isEmpty(order)) {
            order = null;
        }
        String sql = String.format(
                "%s%s%s",
                retVal,
                !TextUtil.isEmpty(whereExp) ? String.format(" WHERE %s", whereExp) : "",
                !TextUtil.isEmpty(order) ? String.format(" ORDER BY %s", order) : ""
        );
        BookingList2 result = new BookingList2();
        fillList(result, sql);
        return result;
    }

    /**
     * The cursor is closed in finally even if readRow throws. attachDetails runs only after it is
     * closed. readRow returns null for rows failing isValid, and such nulls are not added to the
     * list.
     */
    public void fillList(BookingList2 list, String sql) {
        Cursor c = rawQuery(sql);
        try {
            // moveToFirst is tried only on a non-empty cursor, and the loop ends when moveToNext
            // reports no further row.
            boolean hasData = (c.getCount() > 0);
            if (hasData) {
                hasData = c.moveToFirst();
                while (hasData) {
                    Booking2 row = this.readRow(c);
                    if (row != null) {
                        list.add(row);
                    }
                    hasData = c.moveToNext();
                }
            }
        } finally {
            c.close();
        }
        attachDetails(list);
    }

    /**
     * Unlike bindInsert, this path fills missing start and created dates with the current time.
     * The row id is narrowed to int, and the register link is written only for a positive result.
     */
    public int insertAndLink(Booking2 row) {
        ContentValues values = toContentValues(row, true);
        int retVal = (int) database.getDatabase().insert(tableName, null, values);
        // SQLiteDatabase.insert returns -1 on failure, which fails this check.
        boolean isNew = (retVal > 0);
        if (isNew) {
            linkRegister(row);
        }
        return retVal;
    }

    public void linkRegister(Booking2 row) {
        if (row.slot != null) {
            // The slot's type is overwritten with this row's PersonId before the lookup, so
            // existsByKeys checks PersonId together with the slot's count, and the saved link
            // belongs to this person.
            row.slot.type = row.year;
            PersonRegisterDao2 linkDao = new PersonRegisterDao2(database);
            boolean exists = linkDao.existsByKeys(row.slot.type, row.slot.count);
            // update the existing link, otherwise create it
            if (exists) {
                row.slot.update(database);
            } else {
                row.slot.insert(database);
            }
        }
    }


    /**
     * Parameter order must match the column list of insertRow: RegTime from startDate, ModiTime
     * set to now, ServerTime from createdDate, then PersonId, TypeId and RegisterId from year,
     * month and day.
     */
    public void bindInsert(SQLiteStatement stmt, Booking2 record) {
        stmt.bindString(1, TextUtil.formatDate(record.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(3, TextUtil.formatDate(record.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(4, record.year);
        stmt.bindLong(5, record.month);
        stmt.bindLong(6, record.day);
    }

    /**
     * Uses the same order as bindInsert. Here the first three fill the SET list and the last three
     * the WHERE key of updateRow, so ModiTime is reset to the current time on each update.
     */
    public void bindUpdate(SQLiteStatement stmt, Booking2 record) {
        stmt.bindString(1, TextUtil.formatDate(record.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(3, TextUtil.formatDate(record.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(4, record.year);
        stmt.bindLong(5, record.month);
        stmt.bindLong(6, record.day);
    }

    /**
     * A column is written unless it is named in ignoredColumns, and a null ignoredColumns writes
     * all six. ModiTime gets the current time whenever it is written, and a null startDate or
     * createdDate falls back to that time as well.
     */
    public ContentValues toContentValues(Booking2 record, final boolean includeIdentity) {
        ContentValues retVal = new ContentValues();
        if (ignoredColumns == null || !ignoredColumns.contains("RegTime")) {
            Date value = (record.startDate != null) ? record.startDate : Calendar.getInstance().getTime();
            retVal.put("RegTime", TextUtil.formatDate(value, "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if (ignoredColumns == null || !ignoredColumns.contains("ModiTime")) {
            Date value = Calendar.getInstance().getTime();
            retVal.put("ModiTime", TextUtil.formatDate(value, "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if (ignoredColumns == null || !ignoredColumns.contains("ServerTime")) {
            Date value = (record.createdDate != null) ? record.createdDate : Calendar.getInstance().getTime();
            retVal.put("ServerTime", TextUtil.formatDate(value, "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if (ignoredColumns == null || !ignoredColumns.contains("PersonId")) {
            retVal.put("PersonId", record.year);
        }
        if (ignoredColumns == null || !ignoredColumns.contains("TypeId")) {
            retVal.put("TypeId", record.month);
        }
        if (ignoredColumns == null || !ignoredColumns.contains("RegisterId")) {
            retVal.put("RegisterId", record.day);
        }
        return retVal;
    }

    /**
     * A missing column (getColumnIndex gives -1) or a NULL value leaves the field at its default,
     * so the same reader serves both the plain and the joined selects; TypeName fills code.
     */
    public Booking2 readRow(Cursor c) {
        Booking2 loRetVal = new Booking2();
        int colIdx;
        colIdx = c.getColumnIndex("RegTime");
        if (colIdx > -1 && !c.isNull(colIdx)) {
            loRetVal.startDate = TextUtil.parseDate(c.getString(colIdx), "yyyy-MM-dd'T'HH:mm:ss");
        }
        colIdx = c.getColumnIndex("ModiTime");
        if (colIdx > -1 && !c.isNull(colIdx)) {
            loRetVal.endDate = TextUtil.parseDate(c.getString(colIdx), "yyyy-MM-dd'T'HH:mm:ss");
        }
        colIdx = c.getColumnIndex("ServerTime");
        if (colIdx > -1 && !c.isNull(colIdx)) {
            loRetVal.createdDate = TextUtil.parseDate(c.getString(colIdx), "yyyy-MM-dd'T'HH:mm:ss");
        }
        colIdx = c.getColumnIndex("PersonId");
        if (colIdx > -1 && !c.isNull(colIdx)) {
            loRetVal.year = c.getInt(colIdx);
        }
        colIdx = c.getColumnIndex("TypeId");
        if (colIdx > -1 && !c.isNull(colIdx)) {
            loRetVal.month = c.getInt(colIdx);
        }
        colIdx = c.getColumnIndex("RegisterId");
        if (colIdx > -1 && !c.isNull(colIdx)) {
            loRetVal.day = c.getInt(colIdx);
        }
        colIdx = c.getColumnIndex("TypeName");
        if (colIdx > -1 && !c.isNull(colIdx)) {
            loRetVal.code = c.getString(colIdx);
        }
        int addressId = 0;
        colIdx = c.getColumnIndex("AddressId");
        if (colIdx > -1 && !c.isNull(colIdx)) {
            addressId = c.getInt(colIdx);
        }
        // address columns are only present in the joined query
        if (addressId != 0) {
            // A Document is created only for a non-zero AddressId. The address columns map to it
            // as Street to number, StreetNumber to issuer, CityName to city, ZipName to street,
            // CountryName to comment, Latitude to amount and Longitude to tax.
            Document at = new Document();
            loRetVal.owner = at;
            at.kind = addressId;
            colIdx = c.getColumnIndex("Street");
            if (colIdx > -1 && !c.isNull(colIdx)) {
                loRetVal.owner.number = c.getString(colIdx);
            }
            colIdx = c.getColumnIndex("StreetNumber");
            if (colIdx > -1 && !c.isNull(colIdx)) {
                loRetVal.owner.issuer = c.getString(colIdx);
            }
            colIdx = c.getColumnIndex("CityName");
            if (colIdx > -1 && !c.isNull(colIdx)) {
                loRetVal.owner.city = c.getString(colIdx);
            }
            colIdx = c.getColumnIndex("ZipName");
            if (colIdx > -1 && !c.isNull(colIdx)) {
                loRetVal.owner.street = c.getString(colIdx);
            }
            colIdx = c.getColumnIndex("CountryName");
            if (colIdx > -1 && !c.isNull(colIdx)) {
                loRetVal.owner.comment = c.getString(colIdx);
            }
            colIdx = c.getColumnIndex("Latitude");
            if (colIdx > -1 && !c.isNull(colIdx)) {
                loRetVal.owner.amount = c.getDouble(colIdx);
            }
            colIdx = c.getColumnIndex("Longitude");
            if (colIdx > -1 && !c.isNull(colIdx)) {
                loRetVal.owner.tax = c.getDouble(colIdx);
            }
        }
        if (!loRetVal.isValid()) {
            loRetVal = null;
        }
        return loRetVal;
    }

    public BookingList2 loadByPersonId(int personId) {
        // The inner joins keep only contacts whose register, register-address link, address and
        // contact type all exist, giving one row per address of the register. The country,
        // district, city and zip joins are outer, so those names may be absent. Registers and
        // addresses with State 1 or 4 are excluded, and rows are ordered by contact type, then by
        // register-address type.
        String sql = String.format(
            " select a.*, " +
            "        ct.Name as TypeName, " +
            "        ad.AddressId AS AddressId, ad.Street AS Street, ad.StreetNumber AS StreetNumber, ad.Latitude AS Latitude, ad.Longitude AS Longitude, " +
            "        clCo.Name as CountryName, " +
            "        clD.Name as DistrictName, " +
            "        clCi.Name as CityName, " +
            "        clZ.Name as ZipName " +
            "   from reg_PersonContact a " +
            "   inner join reg_Register r on r.RegisterId = a.RegisterId " +
            "   inner join reg_RegisterAddress ra on ra.RegisterId = r.RegisterId " +
            "   inner join reg_Address ad on ad.AddressId = ra.AddressId " +
            "   inner join cl_ContactType ct ON ct.CodeId = a.TypeId " +
            "   left outer JOIN cl_Country clCo on clCo.CodeId = ad.CountryId " +
            "   left outer JOIN cl_District clD on clD.CodeId = ad.DistrictId " +
            "   left outer JOIN cl_City clCi on clCi.CodeId = ad.CityId " +
            "   left outer JOIN cl_Zip clZ on clZ.CodeId = ad.ZipId " +
            "   where a.PersonId = %s and r.State not in (%s, %s) and ad.State not in (%s, %s) " +
            "   order by a.TypeId, ra.TypeId",

            personId, 1, 4, 1, 4
        );
        BookingList2 result = new BookingList2();
        // fillList also runs attachDetails on the loaded list before any distance is computed.
        fillList(result, sql);
        // distance from the current position to each address
        for (Booking2 booking : result) {
            if (booking.owner != null) {
                // The current position is built from AppPrefs.latitude as latitude and
                // AppPrefs.longitude as longitude. distanceTo stores the distance in metres in
                // owner.total.
                Location currentLocation = new Location("current");
                currentLocation.setLatitude(AppPrefs.latitude);
                currentLocation.setLongitude(AppPrefs.longitude);
                // The address position is taken from owner.amount and owner.tax as filled by
                // readRow.
                Location loc = new Location("address");
                loc.setLatitude(booking.owner.amount);
                loc.setLongitude(booking.owner.tax);
                booking.owner.total = currentLocation.distanceTo(loc);
            }
        }
        return result;
    }

}
