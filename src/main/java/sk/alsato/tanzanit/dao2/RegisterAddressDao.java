/*
 * Stores and reads rows of the reg_RegisterAddress table. Each row links a register (Booking.kind)
 * and an address type (Booking.count) to an address (Booking.code), with the note in title and
 * three timestamps in startDate, endDate and createdDate. Reads build a SELECT from customSelect
 * or a plain table select, add a filter built from a Flag, and pass each cursor row through
 * readRegisterAddress, keeping only active records; fillList may then attach full addresses.
 * Writes go either through lazily compiled insert and update statements, cached until the matching
 * close method runs, or through ContentValues, after which the linked address is saved as well.
 * findByRegisterId joins the address and lookup tables and adds a distance from the cached current
 * position.
 */
package sk.alsato.tanzanit.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.location.Location;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import d.a.a.location.LocationCache;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.records.Booking;
import sk.alsato.tanzanit.records.BookingList;
import sk.alsato.tanzanit.records.Document;
import sk.alsato.tanzanit.records.Flag;

public class RegisterAddressDao extends TableDao {
    public RegisterAddressDao() {
        this(null);
    }

    /**
     * The no-argument constructor passes a null database to setDatabase. customSelect inner-joins
     * cl_AddressType, so rows whose TypeId has no matching CodeId never come back from findWhere,
     * and the rows that do come back carry the type name as TypeName.
     */
    public RegisterAddressDao(TanzanitDatabase tanzanitDatabase) {
        super.setDatabase(tanzanitDatabase);
        tableName = "reg_RegisterAddress";
        customSelect = String.format("SELECT a.*, at.Name as TypeName FROM %s a INNER JOIN cl_AddressType at ON at.CodeId = a.TypeId", "reg_RegisterAddress");
        defaultOrder = "a.TypeId";
    }

    // Loads the linked address of each row.
    public void loadAddresses(BookingList bookingList) {
        // Runs only when the inherited rowCount equals 1. In that case each booking's contract is
        // replaced by the AddressDao lookup of its AddressId (code), including any contract that
        // readRegisterAddress built from joined columns. The AddressDao here is created without a
        // database.
        if (rowCount == 1) {
            AddressDao addressDao = new AddressDao();
            for (Booking booking : bookingList) {
                booking.contract = addressDao.findById(booking.code);
            }
        }
    }

    public long insertRegisterAddress(Booking booking) {
        String value;
        // The statement is compiled once and cached in insertStatement, and later calls reuse it
        // until closeInsertStatement drops it. Its column order must match the bind indexes in
        // bindInsertArgs: 1 Note, 2 RegTime, 3 ModiTime, 4 ServerTime, 5 RegisterId, 6 TypeId, 7
        // AddressId.
        if (insertStatement == null) {
            value = "INSERT INTO " + tableName +
                    " (Note,RegTime,ModiTime,ServerTime,RegisterId,TypeId,AddressId) " +
                    "VALUES (?,?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(value);
        }

        // Resets every parameter to NULL before all seven are bound again for this booking.
        insertStatement.clearBindings();
        bindInsertArgs(insertStatement, booking);
        // executeInsert returns the new row ID, or -1 when the insert does not succeed.
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        SQLiteStatement statement = insertStatement;
        if (statement != null) {
            statement.close();
            // Nulling the field makes the next insertRegisterAddress compile a fresh statement
            // instead of reusing the closed one.
            insertStatement = null;
        }

    }

    public int updateRegisterAddress(Booking booking) {
        String value;
        // Rows are matched on all three ids together, so the booking's ids must equal those of the
        // stored row. Parameters 1-4 are the SET values and 5-7 the WHERE keys, matching
        // bindUpdateArgs.
        if (updateStatement == null) {
            value = "UPDATE " + tableName +
                    " SET Note=?,RegTime=?,ModiTime=?,ServerTime=? " +
                    "WHERE RegisterId=? AND TypeId=? AND AddressId=?";
            updateStatement = database.getDatabase().compileStatement(value);
        }
        updateStatement.clearBindings();
        bindUpdateArgs(updateStatement, booking);
        // Returns the number of rows changed, which is 0 when no link with these ids exists; no
        // row is added in that case.
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        SQLiteStatement statement = updateStatement;
        if (statement != null) {
            statement.close();
            // As with the insert statement, the next updateRegisterAddress then compiles a new
            // statement.
            updateStatement = null;
        }
    }

    /**
     * Returns an empty string for a null flag. Otherwise the collected conditions are handed, with
     * the flag, to the inherited buildWhere, and its result becomes the text after WHERE in
     * findWhere.
     */
    public String buildFilterClause(Flag flag) {
        String buildWhere = "";
        if (flag != null) {
            ArrayList<String> conditions = new ArrayList<>();
            int registerId = flag.row;
            // RegisterId is filtered for any non-zero value, negatives included, while TypeId and
            // AddressId need a positive value. Example: row 5, column 0 and level 7 give the
            // conditions a.RegisterId = 5 and a.AddressId = 7.
            if (registerId != 0) {
                conditions.add(String.format("a.RegisterId = %d", registerId));
            }
            int typeId = flag.column;
            if (typeId > 0) {
                conditions.add(String.format("a.TypeId = %d", typeId));
            }
            int addressId = flag.level;
            if (addressId > 0) {
                conditions.add(String.format("a.AddressId = %d", addressId));
            }
            buildWhere = buildWhere(flag, conditions);
        }
        return buildWhere;
    }

    public void deleteByRegisterId(int registerId) {
        // Only the table name is formatted into the SQL; the register id goes in as a bound string
        // argument for the ? placeholder, and every link row of that register is deleted.
        database.execute(String.format("DELETE FROM %s WHERE RegisterId = ?", new Object[]{tableName}), new String[]{String.valueOf(registerId)});
    }

    /**
     * Uses defaultOrder, so rows come back sorted by a.TypeId.
     */
    public BookingList findAll(Flag flag) {
        return findWhere(flag, defaultOrder);
    }

    public BookingList findWhere(Flag flag, String order) {
        String select;
        String filter;
        String query;
        // The constructor always sets customSelect, so the plain select is used only if
        // customSelect has been emptied.
        if (!TextUtil.isEmpty(customSelect)) {
            select = customSelect;
        } else {
            select = String.format("SELECT a.* FROM %s a", tableName);
        }
        filter = buildFilterClause(flag);
        // An empty order is treated like null, so no ORDER BY is appended.
        if (TextUtil.isEmpty(order)) {
            order = null;
        }
        // Example: with the filter a.TypeId = 2 and the order a.TypeId, the query is customSelect
        // followed by " WHERE a.TypeId = 2 ORDER BY a.TypeId". With an empty filter and order, the
        // query is the select alone.
        query = String.format("%s%s%s", select, !TextUtil.isEmpty(filter) ? String.format(" WHERE %s", filter) : "", !TextUtil.isEmpty(order) ? String.format(" ORDER BY %s", order) : "");
        BookingList BookingList = new BookingList();
        fillList(BookingList, query);
        return BookingList;
    }

    public void fillList(BookingList bookingList, String query) {
        Cursor cursor = rawQuery(query);
        try {
            // An empty result skips the loop and leaves the list as it was. Rows that
            // readRegisterAddress rejects come back as null and are left out.
            if ((cursor.getCount() > 0) && cursor.moveToFirst()) {
                do {
                    Booking booking = readRegisterAddress(cursor);
                    if (booking != null) {
                        bookingList.add(booking);
                    }
                } while (cursor.moveToNext());
            }

        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            cursor.close();
        }
        // Addresses are attached only after the cursor is closed, so the extra lookups never run
        // while it is open.
        loadAddresses(bookingList);
    }

    public int insertAddressRow(Booking booking) {
        // SQLiteDatabase.insert returns the new row ID, or -1 on failure, and the ID is narrowed
        // to int here.
        ContentValues contentValues = toContentValues(booking, true);
        int insert = (int) database.getDatabase().insert(tableName, null, contentValues);
        // The linked address is saved only after the link row was inserted.
        if (insert != -1) {
            saveAddress(booking);
        }

        return insert;
    }

    /**
     * An empty or null title is bound as NULL. ModiTime always gets the current time, while
     * RegTime and ServerTime come from startDate and createdDate through TextUtil.formatDate.
     */
    public void bindInsertArgs(SQLiteStatement statement, Booking booking) {

        if (TextUtil.isEmpty(booking.title)) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, booking.title);
        }

        statement.bindString(2, TextUtil.formatDate(booking.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(4, TextUtil.formatDate(booking.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(5, booking.kind);
        statement.bindLong(6, booking.count);
        statement.bindLong(7, booking.code);
    }

    /**
     * Binds the same values at the same indexes as bindInsertArgs. Here 1-4 fill the SET list and
     * 5-7 (RegisterId, TypeId, AddressId) select the row.
     */
    public void bindUpdateArgs(SQLiteStatement statement, Booking booking) {

        if (TextUtil.isEmpty(booking.title)) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, booking.title);
        }

        statement.bindString(2, TextUtil.formatDate(booking.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(4, TextUtil.formatDate(booking.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(5, booking.kind);
        statement.bindLong(6, booking.count);
        statement.bindLong(7, booking.code);
    }

    /**
     * Each column is written only when ignoredColumns is null or does not list it. Unlike the
     * statement binding, a null startDate or createdDate is replaced by the current time, and the
     * note is put as it stands, so an empty title stays an empty string rather than NULL. ModiTime
     * is always the current time.
     */
    public ContentValues toContentValues(Booking RegisterAddress, boolean isInsert) {
        ContentValues contentValues = new ContentValues();
        if (ignoredColumns == null || !ignoredColumns.contains("Note")) {
            contentValues.put("Note", RegisterAddress.title);
        }

        if (ignoredColumns == null || !ignoredColumns.contains("RegTime")) {
            Date date = RegisterAddress.startDate;
            if (date == null) {
                date = Calendar.getInstance().getTime();
            }
            contentValues.put("RegTime", TextUtil.formatDate(date, "yyyy-MM-dd'T'HH:mm:ss", ""));
        }

        if (ignoredColumns == null || !ignoredColumns.contains("ModiTime")) {
            contentValues.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        }

        if (ignoredColumns == null || !ignoredColumns.contains("ServerTime")) {
            Date serverTime = RegisterAddress.createdDate;
            if (serverTime == null) {
                serverTime = Calendar.getInstance().getTime();
            }
            contentValues.put("ServerTime", TextUtil.formatDate(serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        }

        if (ignoredColumns == null || !ignoredColumns.contains("RegisterId")) {
            contentValues.put("RegisterId", RegisterAddress.kind);
        }

        if (ignoredColumns == null || !ignoredColumns.contains("TypeId")) {
            contentValues.put("TypeId", RegisterAddress.count);
        }

        if (ignoredColumns == null || !ignoredColumns.contains("AddressId")) {
            contentValues.put("AddressId", RegisterAddress.code);
        }
        return contentValues;
    }

    public Booking readRegisterAddress(Cursor cursor) {
        Booking RegisterAddress = new Booking();
        // getColumnIndex returns -1 for a column the query lacks, so one reader serves both the
        // customSelect rows and the wider findByRegisterId rows. A missing column or an SQL NULL
        // leaves the field at its default.
        int noteIndex = cursor.getColumnIndex("Note");
        if (noteIndex > -1 && !cursor.isNull(noteIndex)) {
            RegisterAddress.title = cursor.getString(noteIndex);
        }

        int regTimeIndex = cursor.getColumnIndex("RegTime");
        if (regTimeIndex > -1 && !cursor.isNull(regTimeIndex)) {
            RegisterAddress.startDate = TextUtil.parseDate(cursor.getString(regTimeIndex), "yyyy-MM-dd'T'HH:mm:ss");
        }

        int modiTimeIndex = cursor.getColumnIndex("ModiTime");
        if (modiTimeIndex > -1 && !cursor.isNull(modiTimeIndex)) {
            // ModiTime lands in endDate, which neither toContentValues nor the bind methods read
            // back.
            RegisterAddress.endDate = TextUtil.parseDate(cursor.getString(modiTimeIndex), "yyyy-MM-dd'T'HH:mm:ss");
        }

        int serverTimeIndex = cursor.getColumnIndex("ServerTime");
        if (serverTimeIndex > -1 && !cursor.isNull(serverTimeIndex)) {
            RegisterAddress.createdDate = TextUtil.parseDate(cursor.getString(serverTimeIndex), "yyyy-MM-dd'T'HH:mm:ss");
        }

        int registerIdIndex = cursor.getColumnIndex("RegisterId");
        if (registerIdIndex > -1 && !cursor.isNull(registerIdIndex)) {
            RegisterAddress.kind = cursor.getInt(registerIdIndex);
        }

        int typeIdIndex = cursor.getColumnIndex("TypeId");
        if (typeIdIndex > -1 && !cursor.isNull(typeIdIndex)) {
            RegisterAddress.count = cursor.getInt(typeIdIndex);
        }

        int addressIdIndex = cursor.getColumnIndex("AddressId");
        if (addressIdIndex > -1 && !cursor.isNull(addressIdIndex)) {
            RegisterAddress.code = cursor.getInt(addressIdIndex);
        }

        int typeNameIndex = cursor.getColumnIndex("TypeName");
        if (typeNameIndex > -1 && !cursor.isNull(typeNameIndex)) {
            // TypeName comes only from the joined queries and is stored in note.
            RegisterAddress.note = cursor.getString(typeNameIndex);
        }

        int columnIndex = cursor.getColumnIndex("AddressId");
        // AddressId is read a second time here to decide whether an address object is built; a
        // missing column or NULL counts as 0.
        int addressId = (columnIndex <= -1 || cursor.isNull(columnIndex)) ? 0 : cursor.getInt(columnIndex);

        // The joined address columns are read only when the row links an address.
        if (addressId != 0) {
            // The address id goes into the Document's kind. The joined columns fill the other
            // fields: Street into number, StreetNumber into issuer, CityName into city, ZipName
            // into street, CountryName into comment, Latitude into amount and Longitude into tax.
            RegisterAddress.contract = new Document();
            RegisterAddress.contract.kind = addressId;
            columnIndex = cursor.getColumnIndex("Street");
            if (columnIndex > -1 && !cursor.isNull(columnIndex)) {
                RegisterAddress.contract.number = cursor.getString(columnIndex);
            }

            columnIndex = cursor.getColumnIndex("StreetNumber");
            if (columnIndex > -1 && !cursor.isNull(columnIndex)) {
                RegisterAddress.contract.issuer = cursor.getString(columnIndex);
            }

            columnIndex = cursor.getColumnIndex("CityName");
            if (columnIndex > -1 && !cursor.isNull(columnIndex)) {
                RegisterAddress.contract.city = cursor.getString(columnIndex);
            }

            columnIndex = cursor.getColumnIndex("ZipName");
            if (columnIndex > -1 && !cursor.isNull(columnIndex)) {
                RegisterAddress.contract.street = cursor.getString(columnIndex);
            }

            columnIndex = cursor.getColumnIndex("CountryName");
            if (columnIndex > -1 && !cursor.isNull(columnIndex)) {
                RegisterAddress.contract.comment = cursor.getString(columnIndex);
            }

            columnIndex = cursor.getColumnIndex("Latitude");
            if (columnIndex > -1 && !cursor.isNull(columnIndex)) {
                RegisterAddress.contract.amount = cursor.getDouble(columnIndex);
            }

            columnIndex = cursor.getColumnIndex("Longitude");
            if (columnIndex > -1 && !cursor.isNull(columnIndex)) {
                RegisterAddress.contract.tax = cursor.getDouble(columnIndex);
            }
        }
        // Records that isActive rejects come back as null, and fillList drops them.
        return RegisterAddress.isActive() ? RegisterAddress : null;
    }

    // Also stores the distance from the current position to each address.
    public BookingList findByRegisterId(int registerId) {
        // The register id fills the first %s, and addresses whose State is 1 or 4 are excluded.
        // The inner joins drop links whose type or address row is missing, while the left joins
        // only leave a name field unset when the lookup finds nothing.
        String query = String.format(" select a.*,         at.Name as TypeName,         ad.AddressId AS AddressId, ad.Street AS Street, ad.StreetNumber AS StreetNumber, ad.Latitude AS Latitude, ad.Longitude AS Longitude,         clCo.Name as CountryName,         clD.Name as DistrictName,         clCi.Name as CityName,         clZ.Name as ZipName    from reg_RegisterAddress a    inner join cl_AddressType at ON at.CodeId = a.TypeId    inner join reg_Address ad on ad.AddressId = a.AddressId    left outer JOIN cl_Country clCo on clCo.CodeId = ad.CountryId    left outer JOIN cl_District clD on clD.CodeId = ad.DistrictId    left outer JOIN cl_City clCi on clCi.CodeId = ad.CityId    left outer JOIN cl_Zip clZ on clZ.CodeId = ad.ZipId    where a.RegisterId = %s and ad.State not in (%s, %s)    order by a.TypeId", registerId, 1, 4);
        BookingList BookingList = new BookingList();
        // fillList may replace each contract through loadAddresses before the distances are worked
        // out.
        fillList(BookingList, query);
        for (Booking booking : BookingList) {
            // Only links that ended up with an address object get a distance.
            if (booking.contract != null) {
                Location location = new Location("current");
                // The current position is read from LocationCache again on each pass of the loop.
                location.setLatitude(LocationCache.getLatitude());
                location.setLongitude(LocationCache.getLongitude());
                Location addressLocation = new Location("address");
                addressLocation.setLatitude(booking.contract.amount);
                addressLocation.setLongitude(booking.contract.tax);
                // Location.distanceTo gives the distance in meters, measured from the stored
                // current position to the address coordinates.
                booking.contract.total = location.distanceTo(addressLocation);
            }
        }

        return BookingList;
    }

    /**
     * Does nothing without a contract. An address whose id (kind) is not found is inserted; an
     * existing one is updated only when its version is 3 and is otherwise left as it is.
     */
    public void saveAddress(Booking booking) {
        if (booking.contract != null) {
            boolean exists = new AddressDao(database).existsById(booking.contract.kind);

            if (exists) {
                if (booking.contract.version == 3) {
                    booking.contract.update(database);
                }
            } else {
                booking.contract.insert(database);
            }
        }
    }
}
