/*
 * Reads and writes rows of the reg_Address table as Document records. Searches are described by a
 * Schedule, which buildWhere turns into SQL conditions on alias a. findAll builds the query,
 * fillList turns each cursor row into a record through fromCursor, and fillRelated can attach a
 * summary afterwards. Writes take one of two paths. The ContentValues methods insertRow and
 * updateById also rebuild the dependent summary rows. The compiled-statement methods insert and
 * updateCompiled keep one cached statement per DAO until the matching close method is called, and
 * they leave summaries untouched.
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
import sk.alsato.tanzanit.records.Document;
import sk.alsato.tanzanit.records.DocumentList;
import sk.alsato.tanzanit.records.Schedule;
import sk.alsato.tanzanit.records.Summary;

/**
 * Document fields map to columns as follows: number to Street, series to CadastralNumber, issuer
 * to StreetNumber, year to CountryId, month to DistrictId, quantity to CityId, status to ZipId,
 * amount to Latitude, tax to Longitude, dateIssued to RegTime, version to State, dateSigned to
 * ServerTime and kind to AddressId. ModiTime is only read back, into dateExpired.
 */
public class AddressDao extends TableDao {

    public AddressDao() {
        this(null);
    }

    public AddressDao(TanzanitDatabase db) {
        super.setDatabase(db);
        this.tableName = "reg_Address";
        // LEFT OUTER JOINs keep addresses that have no matching code-list row; their name columns
        // then come back NULL. The alias a is what the buildWhere conditions refer to.
        this.customSelect = String.format("SELECT a.*" +
                ", clCo.Name as CountryName" +
                ", clD.Name as DistrictName" +
                ", clCi.Name as CityName" +
                ", clZ.Name as ZipName" +
                " FROM %s a" +
                " LEFT OUTER JOIN cl_Country clCo on clCo.CodeId = a.CountryId" +
                " LEFT OUTER JOIN cl_District clD on clD.CodeId = a.DistrictId" +
                " LEFT OUTER JOIN cl_City clCi on clCi.CodeId = a.CityId" +
                " LEFT OUTER JOIN cl_Zip clZ on clZ.CodeId = a.ZipId", tableName);
    }

    /**
     * The row is keyed by address.kind. Details are rebuilt only when at least one row changed, so
     * updating an id that does not exist leaves its summary alone.
     */
    public int updateById(Document address) {
        ContentValues values = toContentValues(address, false);

        int result = database.getDatabase().update(tableName, values, "AddressId = ?", new String[]{String.valueOf(address.kind)});

        if (result > 0)
            replaceDetails(address);

        return result;
    }

    // Recreates the dependent rows of the address
    public void replaceDetails(Document address) {
        // The delete goes through AddressFtDao before a new Summary keyed by the same kind is
        // built and inserted.
        deleteDetails(address);
        insertDetails(address);
    }

    /**
     * Each positive field adds one equality condition, and a null search gives an empty string.
     * State uses >= 0, so State 0 can be searched for and only a negative offset turns that filter
     * off. For example, hour 3, offset -1 and the rest 0 yields only the condition a.CountryId = 3
     * for the inherited buildWhere to combine.
     */
    public String buildWhere(Schedule search) {
        String where = "";
        if (search != null) {
            ArrayList<String> queries = new ArrayList<>();
            if (search.hour > 0)
                queries.add(String.format("a.CountryId = %d", search.hour));
            if (search.minute > 0)
                queries.add(String.format("a.DistrictId = %d", search.minute));
            if (search.duration > 0)
                queries.add(String.format("a.CityId = %d", search.duration));
            if (search.repeat > 0)
                queries.add(String.format("a.ZipId = %d", search.repeat));
            if (search.offset >= 0)
                queries.add(String.format("a.State = %d", search.offset));

            if (search.day > 0)
                queries.add(String.format("a.AddressId = %d", search.day));

            where = buildWhere(search, queries);
        }

        return where;
    }

    /**
     * The address's kind is the key passed to the detail DAO.
     */
    public void deleteDetails(Document address) {
        AddressFtDao dao = new AddressFtDao(database);
        dao.deleteById(address.kind);
    }

    /**
     * Only day is set, and it maps to AddressId. Any other Schedule field whose default passes its
     * check in buildWhere is applied as well.
     */
    public boolean existsById(int id) {
        Schedule search = new Schedule();
        search.day = id;
        return exists(search);
    }

    public boolean exists(Schedule search) {

        String where = buildWhere(search);

        // The count runs on the bare table aliased a, without the joins, so the a.* conditions
        // from buildWhere still resolve.
        String q = String.format("SELECT COUNT(*) FROM %s" +
                " a" +
                " %s", tableName, !TextUtil.isEmpty(where) ? String.format(" WHERE %s", where) : "");

        int rows = database.queryIntSimple(q);
        return rows > 0;
    }

    /**
     * orderBy is raw SQL appended as it stands. For example, a search with day 7 and orderBy
     * a.Street gives the select, then a WHERE carrying a.AddressId = 7, then ORDER BY a.Street.
     */
    public DocumentList findAll(Schedule search, String orderBy) {
        String q = !TextUtil.isEmpty(customSelect) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);
        String where = buildWhere(search);

        if (TextUtil.isEmpty(orderBy)) orderBy = null;

        q = String.format("%s%s%s", q,
                !TextUtil.isEmpty(where) ? String.format(" WHERE %s", where) : "",
                !TextUtil.isEmpty(orderBy) ? String.format(" ORDER BY %s", orderBy) : "");

        DocumentList list = new DocumentList();

        fillList(list, q);

        return list;
    }

    public Document findById(int id) {
        Schedule search = new Schedule();
        search.day = id;
        return findFirst(search);
    }

    /**
     * There is no LIMIT, so every match is read and passed through fillRelated before the first is
     * taken. An empty result returns null.
     */
    public Document findFirst(Schedule search) {
        DocumentList list = findAll(search, null);
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * fillList adds whatever fromCursor returns, including null for rows that fail isValid. The
     * cursor is closed in finally even if a row fails to convert, and related data is loaded only
     * after it is closed.
     */
    public void fillList(DocumentList list, String query) {
        Cursor cursor = rawQuery(query);
        try {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    Document address_dao = fromCursor(cursor);
                    list.add(address_dao);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        fillRelated(list);
    }

    public void fillRelated(DocumentList list) {
        // Summaries are loaded only when the inherited rowCount is exactly 1. The AddressFtDao
        // built here gets no database, unlike the one in deleteDetails.
        if (rowCount == 1) {
            AddressFtDao addressFtDao = new AddressFtDao();
            for (Document a : list) {
                a.summary = addressFtDao.findById(a.kind);
            }
        }
    }

    /**
     * SQLiteDatabase.insert returns the new row id or -1 on failure, and the id is cast to int
     * here. Details are inserted only on success.
     */
    public int insertRow(Document address_dao) {
        ContentValues values = toContentValues(address_dao, true);
        int result = (int) database.getDatabase().insert(tableName, null, values);

        if (result != -1) {
            insertDetails(address_dao);
        }

        return result;
    }

    /**
     * Any summary object already on the record is replaced. The new one is keyed by kind, built
     * from this address and written to the database.
     */
    public void insertDetails(Document address) {
        address.summary = new Summary();
        address.summary.documentKey = address.kind;
        address.summary.buildSummary(database, address);
        address.summary.insert(database);
    }

    /**
     * Parameter indices must match the column list in insert, so keep both in step. Empty strings
     * bind as NULL and ModiTime is always the current time. Null dates reach formatDate unchanged,
     * whereas toContentValues substitutes the current time.
     */
    public void bindInsert(SQLiteStatement statement, Document address) {
        // setString
        if (TextUtil.isEmpty(address.number)) statement.bindNull(1 /* Street */); else statement.bindString(1, address.number);
        if (TextUtil.isEmpty(address.series)) statement.bindNull(2 /* CadastralNumber */); else statement.bindString(2, address.series);
        if (TextUtil.isEmpty(address.issuer)) statement.bindNull(3 /* StreetNumber */); else statement.bindString(3, address.issuer);
        // setInt
        statement.bindLong(4 /* CountryId */, address.year);
        statement.bindLong(5 /* DistrictId */, address.month);
        statement.bindLong(6 /* CityId */, address.quantity);
        statement.bindLong(7 /* ZipId */, address.status);
        // setDouble
        statement.bindDouble(8 /* Latitude */, address.amount);
        statement.bindDouble(9 /* Longitude */, address.tax);
        // setDate
        statement.bindString(10 /* RegTime */, TextUtil.formatDate(address.dateIssued, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime ignores the record and always carries the time of binding.
        statement.bindString(11 /* ModiTime */, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(12 /* State */, address.version);
        statement.bindString(13 /* ServerTime */, TextUtil.formatDate(address.dateSigned, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // setKey
        statement.bindLong(14 /* AddressId */, address.kind);
    }

    /**
     * Binds the same values as bindInsert, so a change to one must be mirrored in the other.
     * Indices 1 to 13 follow the SET order of updateCompiled, and 14 fills its WHERE AddressId.
     */
    public void bindUpdate(SQLiteStatement statement, Document address) {
        // setString
        if (TextUtil.isEmpty(address.number)) statement.bindNull(1 /* Street */); else statement.bindString(1, address.number);
        if (TextUtil.isEmpty(address.series)) statement.bindNull(2 /* CadastralNumber */); else statement.bindString(2, address.series);
        if (TextUtil.isEmpty(address.issuer)) statement.bindNull(3 /* StreetNumber */); else statement.bindString(3, address.issuer);
        // setInt
        statement.bindLong(4 /* CountryId */, address.year);
        statement.bindLong(5 /* DistrictId */, address.month);
        statement.bindLong(6 /* CityId */, address.quantity);
        statement.bindLong(7 /* ZipId */, address.status);
        // setDouble
        statement.bindDouble(8 /* Latitude */, address.amount);
        statement.bindDouble(9 /* Longitude */, address.tax);
        // setDate
        statement.bindString(10 /* RegTime */, TextUtil.formatDate(address.dateIssued, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(11 /* ModiTime */, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(12 /* State */, address.version);
        statement.bindString(13 /* ServerTime */, TextUtil.formatDate(address.dateSigned, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // setKey
        statement.bindLong(14 /* AddressId */, address.kind);
    }

    /**
     * Each column is added unless it is listed in the inherited ignoredColumns. Strings go in as
     * they are, so an empty string is stored as empty rather than NULL as in the binders. Null
     * dates become the current time.
     */
    public ContentValues toContentValues(Document address, boolean isNew) {
        ContentValues values = new ContentValues();

        // setString
        if (ignoredColumns == null || !ignoredColumns.contains("Street")) values.put("Street", address.number);
        if (ignoredColumns == null || !ignoredColumns.contains("CadastralNumber")) values.put("CadastralNumber", address.series);
        if (ignoredColumns == null || !ignoredColumns.contains("StreetNumber")) values.put("StreetNumber", address.issuer);
        // setInt
        if (ignoredColumns == null || !ignoredColumns.contains("CountryId")) values.put("CountryId", address.year);
        if (ignoredColumns == null || !ignoredColumns.contains("DistrictId")) values.put("DistrictId", address.month);
        if (ignoredColumns == null || !ignoredColumns.contains("CityId")) values.put("CityId", address.quantity);
        if (ignoredColumns == null || !ignoredColumns.contains("ZipId")) values.put("ZipId", address.status);
        // setDouble
        if (ignoredColumns == null || !ignoredColumns.contains("Latitude")) values.put("Latitude", address.amount);
        if (ignoredColumns == null || !ignoredColumns.contains("Longitude")) values.put("Longitude", address.tax);
        // setDate
        if (ignoredColumns == null || !ignoredColumns.contains("RegTime")) values.put("RegTime", TextUtil.formatDate(address.dateIssued == null ? Calendar.getInstance().getTime() : address.dateIssued, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // dateExpired is never written; ModiTime always carries the current time.
        if (ignoredColumns == null || !ignoredColumns.contains("ModiTime")) values.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (ignoredColumns == null || !ignoredColumns.contains("State")) values.put("State", address.version);
        if (ignoredColumns == null || !ignoredColumns.contains("ServerTime")) values.put("ServerTime", TextUtil.formatDate(address.dateSigned == null ? Calendar.getInstance().getTime() : address.dateSigned, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // setKey
        if (ignoredColumns == null || !ignoredColumns.contains("AddressId")) values.put("AddressId", address.kind);

        return values;
    }

    /**
     * Columns are looked up by name, so the same method serves both customSelect and the plain
     * select. A column that is missing or NULL leaves the field at its default.
     */
    public Document fromCursor(Cursor cursor) {
        Document address_dao = new Document();

        // The initial value is overwritten before first use.
        int column_index = - 1;

        // setString
        column_index = cursor.getColumnIndex("Street");
        if (column_index > -1 && !cursor.isNull(column_index)) address_dao.number = cursor.getString(column_index);
        column_index = cursor.getColumnIndex("CadastralNumber");
        if (column_index > -1 && !cursor.isNull(column_index)) address_dao.series = cursor.getString(column_index);
        column_index = cursor.getColumnIndex("StreetNumber");
        if (column_index > -1 && !cursor.isNull(column_index)) address_dao.issuer = cursor.getString(column_index);
        // setInt
        column_index = cursor.getColumnIndex("CountryId");
        if (column_index > -1 && !cursor.isNull(column_index)) address_dao.year = cursor.getInt(column_index);
        column_index = cursor.getColumnIndex("DistrictId");
        if (column_index > -1 && !cursor.isNull(column_index)) address_dao.month = cursor.getInt(column_index);
        column_index = cursor.getColumnIndex("CityId");
        if (column_index > -1 && !cursor.isNull(column_index)) address_dao.quantity = cursor.getInt(column_index);
        column_index = cursor.getColumnIndex("ZipId");
        if (column_index > -1 && !cursor.isNull(column_index)) address_dao.status = cursor.getInt(column_index);
        // setDouble
        column_index = cursor.getColumnIndex("Latitude");
        if (column_index > -1 && !cursor.isNull(column_index)) address_dao.amount = cursor.getDouble(column_index);
        column_index = cursor.getColumnIndex("Longitude");
        if (column_index > -1 && !cursor.isNull(column_index)) address_dao.tax = cursor.getDouble(column_index);
        // setDate
        column_index = cursor.getColumnIndex("RegTime");
        // ModiTime is read into dateExpired, a field toContentValues never writes.
        if (column_index > -1 && !cursor.isNull(column_index)) address_dao.dateIssued = TextUtil.parseDate(cursor.getString(column_index), "yyyy-MM-dd'T'HH:mm:ss");
        column_index = cursor.getColumnIndex("ModiTime");
        if (column_index > -1 && !cursor.isNull(column_index)) address_dao.dateExpired = TextUtil.parseDate(cursor.getString(column_index), "yyyy-MM-dd'T'HH:mm:ss");
        column_index = cursor.getColumnIndex("State");
        if (column_index > -1 && !cursor.isNull(column_index)) address_dao.version = cursor.getInt(column_index);
        column_index = cursor.getColumnIndex("ServerTime");
        if (column_index > -1 && !cursor.isNull(column_index)) address_dao.dateSigned = TextUtil.parseDate(cursor.getString(column_index), "yyyy-MM-dd'T'HH:mm:ss");
        // setKey
        column_index = cursor.getColumnIndex("AddressId");
        if (column_index > -1 && !cursor.isNull(column_index)) address_dao.kind = cursor.getInt(column_index);
        // setString
        column_index = cursor.getColumnIndex("CountryName");
        // These name columns exist only when customSelect joined them; a plain select leaves
        // comment, reference, city and street unset.
        if (column_index > -1 && !cursor.isNull(column_index)) address_dao.comment = cursor.getString(column_index);
        column_index = cursor.getColumnIndex("DistrictName");
        if (column_index > -1 && !cursor.isNull(column_index)) address_dao.reference = cursor.getString(column_index);
        column_index = cursor.getColumnIndex("CityName");
        if (column_index > -1 && !cursor.isNull(column_index)) address_dao.city = cursor.getString(column_index);
        column_index = cursor.getColumnIndex("ZipName");
        if (column_index > -1 && !cursor.isNull(column_index)) address_dao.street = cursor.getString(column_index);

        // Rows that fail isValid become null entries, which fillList still adds to the list.
        return address_dao.isValid() ? address_dao : null;
    }

    /**
     * The ids are joined with commas straight into the IN list, so each must already be a numeric
     * literal. The result is the number of rows changed.
     */
    public int updateStateByIds(ArrayList<String> ids, int state) {
        ContentValues values = new ContentValues();
        values.put("State", state);

        return database.getDatabase().update(tableName, values, String.format("AddressId IN (%s)", TextUtils.join(",", ids)), null);
    }

    // region Insert with SQLiteStatement

    public long insert(Document address) {
        // The column order here fixes parameter indices 1 to 14 used by bindInsert.
        String sql = "INSERT INTO " + tableName + " (Street,CadastralNumber,StreetNumber,CountryId,DistrictId,CityId,ZipId,Latitude,Longitude,RegTime,ModiTime,State,ServerTime,AddressId) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

        // The statement is compiled once and kept on the inherited field; later calls reuse it
        // until closeInsertStatement runs.
        if (insertStatement == null)
            insertStatement = database.getDatabase().compileStatement(sql);

        // Clears the previous row's values before the new ones are bound.
        insertStatement.clearBindings();

        bindInsert(insertStatement, address);

        // Returns the new row id, or -1 on failure. Unlike insertRow, no summary is created.
        return insertStatement.executeInsert();
    }

    /**
     * Call this once the batch of insert calls is done.
     */
    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
            // Resetting to null lets the next insert compile a fresh statement instead of using
            // the closed one.
            insertStatement = null;
        }
    }

    // endregion Insert with SQLiteStatement


    // region Update with SQLiteStatement

    public int updateCompiled(Document address) {
        // SET order matches bind indices 1 to 13, and AddressId is parameter 14.
        String sql = "UPDATE " + tableName + " SET Street=?,CadastralNumber=?,StreetNumber=?,CountryId=?,DistrictId=?,CityId=?,ZipId=?,Latitude=?,Longitude=?,RegTime=?,ModiTime=?,State=?,ServerTime=? WHERE AddressId=?";

        if (updateStatement == null)
            updateStatement = database.getDatabase().compileStatement(sql);

        updateStatement.clearBindings();

        bindUpdate(updateStatement, address);

        // Returns the number of rows changed; no details are rebuilt, unlike updateById.
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        // Closes the cached update statement and nulls it so the next updateCompiled compiles
        // again.
        if (updateStatement != null) {
            updateStatement.close();
            updateStatement = null;
        }
    }

    // endregion Update with SQLiteStatement

}
