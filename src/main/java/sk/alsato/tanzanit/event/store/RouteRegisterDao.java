/*
 * Stores and reads the links between routes and registers in the cal_RouteRegister table. Reads go
 * find → findSorted → fillList → readRow. The query joins each link to its register's name and one
 * address. Rows become EventNote items, inactive items are dropped, and repeated route/register
 * pairs are removed. Writes either reuse compiled statements (insertRegister/updateRegister,
 * filled by bindInsert/bindUpdate) or go through toContentValues and insertRow. Dates are kept as
 * text: TimeFrom/TimeTo to the minute and the other time columns to the second, and readRow parses
 * each back with the same pattern.
 */
package sk.alsato.tanzanit.event.store;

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
import sk.alsato.tanzanit.model.calendar.EventLinkList;
import sk.alsato.tanzanit.model.calendar.EventNote;
import sk.alsato.tanzanit.model.calendar.ItemTypeE;
import sk.alsato.tanzanit.records.Document;

/**
 * DAO for cal_RouteRegister. RouteId maps to EventNote.routeId, RegisterId to registerId, and the
 * register's joined address fields go into a Document held in item.category.
 */
public class RouteRegisterDao extends TableDao {

	public RouteRegisterDao() {
		this(null);
	}

	public RouteRegisterDao(TanzanitDatabase database) {
		super();
		setDatabase(database);
		tableName = "cal_RouteRegister";
		// The address subquery keeps only register addresses with TypeId 1 whose State is neither
		// of the two values formatted in below. Because it is a LEFT join, a register with no such
		// address still yields a row with null address columns. A register with several such
		// addresses yields several rows, which findSorted collapses.
		customSelect = String.format(
				"SELECT a.*, " +
				"       r.Name AS RegisterName, " +
				"       ad2.AddressId, ad2.Street, ad2.StreetNumber, ad2.Latitude, ad2.Longitude, " +
				"       clCi2.Name AS CityName, " +
				"       clZi2.Name AS ZipName, " +
				"       clCn2.Name AS CountryName " +
				"  FROM %s a " +
				"  INNER JOIN reg_Register r ON r.RegisterId = a.RegisterId " +
				"  LEFT OUTER JOIN ( " +
				"                   select ra.RegisterId, ad.AddressId " +
				"                    from reg_RegisterAddress ra " +
				"                    inner join reg_Address ad on ad.AddressId = ra.AddressId " +
				"                    where ra.TypeId = 1 and ad.State not in (%s, %s) " +
				"                 ) ra ON ra.RegisterId = r.RegisterId " +
				"  LEFT OUTER JOIN reg_Address ad2 ON ad2.AddressId = ra.AddressId " +
				"  LEFT OUTER JOIN cl_City clCi2 ON clCi2.CodeId = ad2.CityId " +
				"  LEFT OUTER JOIN cl_Zip clZi2 ON clZi2.CodeId = ad2.ZipId " +
				"  LEFT OUTER JOIN cl_Country clCn2 ON clCn2.CodeId = ad2.CountryId"
				,
				"cal_RouteRegister",
				1,	// excluded address states
				4
				);
		defaultOrder = "a.TimeFrom";		// default order by TimeFrom
	}

	/**
	 * Empty hook run by fillList after all rows are read; it leaves the list unchanged.
	 */
	public void postProcess(EventLinkList data) {
	}

	// --- CRUD ---

	public long insertRegister(EventNote item) {
		// The statement is compiled once on first use and kept in the inherited field, so later
		// calls only rebind values; it stays open until closeInsertStatement.
		if (insertStatement == null) {
			String insertSql = "INSERT INTO " + tableName + " " +
					"(TimeFrom,TimeTo,RegTime,ModiTime,ServerTime,RouteId,RegisterId) VALUES (?,?,?,?,?,?,?)";
			insertStatement = database.getDatabase().compileStatement(insertSql);
		}
		// Clearing drops the previous item's values before the seven parameters are bound again.
		insertStatement.clearBindings();
		bindInsert(insertStatement, item);
		// Returns the new row id, or -1 if SQLite reports a failure.
		return insertStatement.executeInsert();
	}

	public void closeInsertStatement() {
		if (insertStatement != null) insertStatement.close();
	}

	public int updateRegister(EventNote item) {
		// Compiled once and reused like the insert statement; the key pair comes last, so
		// bindUpdate's positions 6 and 7 (routeId, registerId) fill the WHERE clause while
		// positions 1 to 5 set the times.
		if (updateStatement == null) {
			String updateSql = "UPDATE " + tableName + " SET " +
					"TimeFrom=?,TimeTo=?,RegTime=?,ModiTime=?,ServerTime=?" +
					" WHERE RouteId=? AND RegisterId=?";
			updateStatement = database.getDatabase().compileStatement(updateSql);
		}
		updateStatement.clearBindings();
		bindUpdate(updateStatement, item);
		// Returns the number of rows changed, 0 when no row has this RouteId and RegisterId.
		return updateStatement.executeUpdateDelete();
	}

	public void closeUpdateStatement() {
		if (updateStatement != null) updateStatement.close();
	}

	// --- Helpers ---

	public String buildWhereClause(ItemTypeE requestInfo) {
		// With a null requestInfo the result stays empty and findSorted adds no WHERE.
		String where = "";
		if (requestInfo != null) {
			ArrayList<String> criteria = new ArrayList<String>();
			// [A] RouteId
			if (requestInfo.typeId != 0) {
				// A zero id means no filter; for example typeId 5 and sortOrder 12 give the
				// criteria "a.RouteId = 5" and "a.RegisterId = 12", which are handed to the
				// inherited buildWhere.
				criteria.add(String.format("a.RouteId = %d", requestInfo.typeId));
			}
			// [B] Register
			if (requestInfo.sortOrder != 0) {
				criteria.add(String.format("a.RegisterId = %d", requestInfo.sortOrder));
			}
			where = buildWhere(requestInfo, criteria);
		}
		return where;
	}

	/**
	 * Removes every register link of one route; the id is bound as a parameter, not formatted into
	 * the SQL.
	 */
	public void deleteByRouteId(int routeId) {
		String sql = String.format("DELETE FROM %s WHERE RouteId = ?", tableName);
		database.execute(sql, new String[] { String.valueOf(routeId) });
	}

	public EventLinkList find(ItemTypeE requestInfo) {
		return findSorted(requestInfo, defaultOrder);
	}

	/**
	 * Joins the SELECT, an optional WHERE and an optional ORDER BY into one statement; with the
	 * default order this is customSelect, then " WHERE " plus the built clause, then " ORDER BY
	 * a.TimeFrom".
	 */
	public EventLinkList findSorted(ItemTypeE requestInfo, String order) {
		// Consider custom SELECT statement, if declared
		String select = !TextUtil.isEmpty(customSelect) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);
		String where = buildWhereClause(requestInfo);
		// An empty order string counts as none, so no ORDER BY is appended.
		if (TextUtil.isEmpty(order)) order = null;
		String sql = String.format("%s%s%s",
				select,
				!TextUtil.isEmpty(where) ? String.format(" WHERE %s", where) : "",
				!TextUtil.isEmpty(order) ? String.format(" ORDER BY %s", order) : "");

		EventLinkList res0 = new EventLinkList();
		fillList(res0, sql);

		// Throw out repetitions, if needed
		if (res0.size() > 1) {
			// Keeps the first row read for each RouteId/RegisterId pair, so when the join returned
			// several addresses for one register only the first survives; lists of zero or one
			// item are returned as they are.
			EventLinkList res1 = new EventLinkList();
			for (EventNote item : res0) {
				if (res1.indexOfKey(item.routeId, item.registerId) == -1) {
					res1.add(item);
				}
			}
			return res1;
		}
		return res0;
	}

	public void fillList(EventLinkList result, String sql) {

		// The finally block closes the cursor even when readRow throws.
		Cursor c = rawQuery(sql);
		try {
			// On an empty result nothing is added, but postProcess still runs.
			if (c.getCount() > 0 && c.moveToFirst()) {
				do {
					EventNote item = readRow(c);
					// readRow returns null for inactive items, which are skipped here.
					if (item != null) result.add(item);
				} while (c.moveToNext());
			}
		} finally {
			c.close();
		}

		postProcess(result);
	}

	// row serialization

	public int insertRow(EventNote item) {

		// Goes through toContentValues, so ignored columns are left out and a null RegTime or
		// ServerTime date becomes the current time, unlike bindInsert.
		ContentValues values = toContentValues(item, true);

		// insert returns -1 on failure; the row id is narrowed to int.
		return (int) database.getDatabase().insert(tableName, null, values);
	}

	/**
	 * Parameter order must match the column list in insertRegister; ModiTime is always stamped
	 * with the current time, RegTime comes from startDate and ServerTime from deletedDate.
	 */
	public void bindInsert(SQLiteStatement stmt, EventNote item) {
		stmt.bindString(1, TextUtil.formatDate(item.timeFrom, "yyyy-MM-dd'T'HH:mm", ""));
		stmt.bindString(2, TextUtil.formatDate(item.timeTo, "yyyy-MM-dd'T'HH:mm", ""));
		stmt.bindString(3, TextUtil.formatDate(item.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindString(4, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindString(5, TextUtil.formatDate(item.deletedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindLong(6, item.routeId);
		stmt.bindLong(7, item.registerId);
	}

	/**
	 * Same values as bindInsert, but here positions 6 and 7 feed the WHERE clause of
	 * updateRegister, so the key pair selects the row and is not changed.
	 */
	public void bindUpdate(SQLiteStatement stmt, EventNote item) {
		stmt.bindString(1, TextUtil.formatDate(item.timeFrom, "yyyy-MM-dd'T'HH:mm", ""));
		stmt.bindString(2, TextUtil.formatDate(item.timeTo, "yyyy-MM-dd'T'HH:mm", ""));
		stmt.bindString(3, TextUtil.formatDate(item.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindString(4, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindString(5, TextUtil.formatDate(item.deletedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindLong(6, item.routeId);
		stmt.bindLong(7, item.registerId);
	}

	/**
	 * Each column is written only if the inherited ignoredColumns does not list it; isInsert does
	 * not affect the result.
	 */
	public ContentValues toContentValues(EventNote item, boolean isInsert) {
		ContentValues values = new ContentValues();
		String f = "TimeFrom";
		if (ignoredColumns == null || !ignoredColumns.contains(f)) {
			values.put(f, TextUtil.formatDate(item.timeFrom, "yyyy-MM-dd'T'HH:mm", ""));
		}
		f = "TimeTo";
		if (ignoredColumns == null || !ignoredColumns.contains(f)) {
			values.put(f, TextUtil.formatDate(item.timeTo, "yyyy-MM-dd'T'HH:mm", ""));
		}
		f = "RegTime";
		if (ignoredColumns == null || !ignoredColumns.contains(f)) {
			// A missing startDate is replaced with the current time, so a new item gets RegTime
			// equal to ModiTime.
			Date d = item.startDate != null ? item.startDate : Calendar.getInstance().getTime();
			values.put(f, TextUtil.formatDate(d, "yyyy-MM-dd'T'HH:mm:ss", ""));
		}
		f = "ModiTime";
		if (ignoredColumns == null || !ignoredColumns.contains(f)) {
			values.put(f, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		}
		f = "ServerTime";
		if (ignoredColumns == null || !ignoredColumns.contains(f)) {
			// A missing deletedDate likewise falls back to the current time.
			Date d = item.deletedDate != null ? item.deletedDate : Calendar.getInstance().getTime();
			values.put(f, TextUtil.formatDate(d, "yyyy-MM-dd'T'HH:mm:ss", ""));
		}
		f = "RouteId";
		if (ignoredColumns == null || !ignoredColumns.contains(f)) {
			values.put(f, item.routeId);
		}
		f = "RegisterId";
		if (ignoredColumns == null || !ignoredColumns.contains(f)) {
			values.put(f, item.registerId);
		}
		return values;
	}

	/**
	 * Looks up every column by name and skips absent or NULL ones, so it reads both joined
	 * customSelect rows and plain SELECT a.* rows, where the address fields stay at their
	 * defaults.
	 */
	public EventNote readRow(Cursor c) {

		EventNote item = new EventNote();

		int f0 = c.getColumnIndex("TimeFrom");
		if (f0 > -1 && !c.isNull(f0)) {
			item.timeFrom = TextUtil.parseDate(c.getString(f0), "yyyy-MM-dd'T'HH:mm");
		}
		f0 = c.getColumnIndex("TimeTo");
		if (f0 > -1 && !c.isNull(f0)) {
			item.timeTo = TextUtil.parseDate(c.getString(f0), "yyyy-MM-dd'T'HH:mm");
		}
		f0 = c.getColumnIndex("RegTime");
		if (f0 > -1 && !c.isNull(f0)) {
			item.startDate = TextUtil.parseDate(c.getString(f0), "yyyy-MM-dd'T'HH:mm:ss");
		}
		f0 = c.getColumnIndex("ModiTime");
		if (f0 > -1 && !c.isNull(f0)) {
			// ModiTime is read into endDate, while ServerTime goes to deletedDate.
			item.endDate = TextUtil.parseDate(c.getString(f0), "yyyy-MM-dd'T'HH:mm:ss");
		}
		f0 = c.getColumnIndex("ServerTime");
		if (f0 > -1 && !c.isNull(f0)) {
			item.deletedDate = TextUtil.parseDate(c.getString(f0), "yyyy-MM-dd'T'HH:mm:ss");
		}
		f0 = c.getColumnIndex("RouteId");
		if (f0 > -1 && !c.isNull(f0)) {
			item.routeId = c.getInt(f0);
		}
		f0 = c.getColumnIndex("RegisterId");
		if (f0 > -1 && !c.isNull(f0)) {
			item.registerId = c.getInt(f0);
		}

		// RegisterName

		item.text = CursorUtil.getStringOrDefault(c, "RegisterName", "");

		// Register address

		item.category = new Document();

		// The address goes into Document fields: AddressId to kind, Street to number, StreetNumber
		// to issuer, CityName to city, ZipName to street, CountryName to comment, Latitude to
		// amount and Longitude to tax.
		f0 = c.getColumnIndex("AddressId");
		if (f0 > -1 && !c.isNull(f0)) {
			item.category.kind = c.getInt(f0);
		}
		f0 = c.getColumnIndex("Street");
		if (f0 > -1 && !c.isNull(f0)) {
			item.category.number = c.getString(f0);
		}
		f0 = c.getColumnIndex("StreetNumber");
		if (f0 > -1 && !c.isNull(f0)) {
			item.category.issuer = c.getString(f0);
		}
		// city etc
		f0 = c.getColumnIndex("CityName");
		if (f0 > -1 && !c.isNull(f0)) {
			item.category.city = c.getString(f0);
		}
		f0 = c.getColumnIndex("ZipName");
		if (f0 > -1 && !c.isNull(f0)) {
			item.category.street = c.getString(f0);
		}
		f0 = c.getColumnIndex("CountryName");
		if (f0 > -1 && !c.isNull(f0)) {
			item.category.comment = c.getString(f0);
		}
		// latitude / longitude
		f0 = c.getColumnIndex("Latitude");
		if (f0 > -1 && !c.isNull(f0)) {
			item.category.amount = c.getDouble(f0);
		}
		f0 = c.getColumnIndex("Longitude");
		if (f0 > -1 && !c.isNull(f0)) {
			item.category.tax = c.getDouble(f0);
		}
		// An item that is not active gives null, and fillList skips it.
		return item.isActive() ? item : null;
	}
}
