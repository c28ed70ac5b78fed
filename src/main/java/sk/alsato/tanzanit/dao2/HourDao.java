package sk.alsato.tanzanit.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;

import sk.alsato.tanzanit.TanzanitDatabase;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.records.Price;
import sk.alsato.tanzanit.records.PriceList;
import sk.alsato.tanzanit.records.Slot;

/**
 * DAO for reg_Hour, mapped to Price records. count maps to DayId, price to ValueFrom, value to
 * ValueTo, dateFrom to RegTime, quantity to State, dateCreated to ServerTime and code to HourId.
 * ModiTime is read into dateTo but always written as the current time.
 */
public class HourDao extends TableDao {

	/** Creates a new instance of the class with the default database. */
	public HourDao() {
		this(null);
	}

	/**
	 * Creates a new instance of the class with the specified database.
	 * @param db Database.
	 */
	public HourDao(TanzanitDatabase db) {
		super.setDatabase(db);
		tableName = "reg_Hour";
		defaultOrder = "a.rowId";
	}

	/**
	 * This callback method is invoked when the given list has been loaded
	 * from the database.
	 * @param list List of loaded records.
	 */
	public void onLoaded(PriceList list) { }

	/**
	 * Inserts the specified record into the database.
	 * @param rec Record.
	 * @return The row ID of the newly inserted row, or -1 if an error occurred.
	 */
	public long insertHour(Price rec) {
		if (insertStatement == null) {
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ");
			sb.append(tableName);
			// The column order must match the bind indexes 1 to 8 in bindInsert.
			sb.append(" (DayId,ValueFrom,ValueTo,RegTime,ModiTime,State,ServerTime,HourId) VALUES (?,?,?,?,?,?,?,?)");
			insertStatement = database.getDatabase().compileStatement(sb.toString());
		}
		insertStatement.clearBindings();
		bindInsert(insertStatement, rec);
		return insertStatement.executeInsert();
	}

	/** Closes the cached insert statement. */
	public void closeInsertStatement() {
		if (insertStatement != null) {
			insertStatement.close();
			insertStatement = null;
		}
	}

	/**
	 * Updates the specified record in the database.
	 * @param rec Record.
	 * @return Number of affected rows, usually 1 if successful.
	 */
	public int updateHour(Price rec) {
		if (updateStatement == null) {
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ");
			sb.append(tableName);
			// HourId comes eighth as the WHERE key, so bindInsert and bindUpdate can use the same
			// order.
			sb.append(" SET DayId=?,ValueFrom=?,ValueTo=?,RegTime=?,ModiTime=?,State=?,ServerTime=? WHERE HourId=?");
			updateStatement = database.getDatabase().compileStatement(sb.toString());
		}
		updateStatement.clearBindings();
		bindUpdate(updateStatement, rec);
		return updateStatement.executeUpdateDelete();
	}

	/** Closes the cached update statement. */
	public void closeUpdateStatement() {
		if (updateStatement != null) {
			updateStatement.close();
			updateStatement = null;
		}
	}

	/**
	 * Returns the condition text without WHERE, or "" for a null filter. end selects DayId,
	 * position selects State and start selects HourId.
	 */
	public String buildWhereClause(Slot filter) {

		String where = "";
		if (filter != null) {

			ArrayList<String> clauses = new ArrayList<String>();
			if (filter.end > 0) {
				clauses.add(String.format("a.DayId = %d", filter.end));
			}
			// Unlike the other fields, 0 is a real filter value here and adds State = 0. Only a
			// negative position leaves State out.
			if (filter.position >= 0) {
				clauses.add(String.format("a.State = %d", filter.position));
			}

			if (filter.start > 0) {
				clauses.add(String.format("a.HourId = %d", filter.start));
			}

			where = buildWhere(filter, clauses);
		}
		return where;
	}

	/**
	 * Checks if a record with the specified hour ID exists.
	 * @param hourId Hour ID.
	 * @return {@code true} if a record with the specified hour ID exists,
	 *         {@code false} if no corresponding record exists.
	 */
	public boolean existsByHourId(int hourId) {
		// Only start is set here, so whether State is also filtered depends on the position a new
		// Slot carries.
		Slot filter = new Slot();
		filter.start = hourId;
		return exists(filter);
	}

	/**
	 * Checks if a record with the specified filter exists.
	 * @param filter Filter (or {@code null}).
	 * @return {@code true} if a record with the specified filter exists,
	 *         {@code false} if no corresponding record exists.
	 */
	public boolean exists(Slot filter) {

		String where = buildWhereClause(filter);
		// Counts rows in tableName directly; customSelect is not used here.
		String sql = String.format(
			"SELECT COUNT(*) FROM %s a %s",
			tableName,
			(TextUtil.isEmpty(where)) ? "" : String.format(" WHERE %s", where));
		return (database.queryIntSimple(sql) > 0);
	}

	/**
	 * Searches the database for hours with the specified filter.
	 * @param filter Filter (or {@code null}).
	 * @param order Order (or {@code null}).
	 * @return List of hours.
	 */
	public PriceList queryHours(Slot filter, String order) {

		// When customSelect is set, it replaces the whole SELECT ... FROM part and must still
		// alias the table as a.
		String prefix = !TextUtil.isEmpty(customSelect) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);
		String where = buildWhereClause(filter);
		// An empty order means no ORDER BY; defaultOrder is not applied here.
		if (TextUtil.isEmpty(order)) {
			order = null;
		}
		String suffix = String.format("%s%s%s",
			(TextUtil.isEmpty(where)) ? "" : String.format(" WHERE %s", where),
			(TextUtil.isEmpty(order)) ? "" : String.format(" ORDER BY %s", order),
			"");

		PriceList result = new PriceList();
		fillFromQuery(result, prefix + suffix);
		return result;
	}

	/**
	 * Searches the database for the hour with the specified hour ID.
	 * @param hourId Hour ID.
	 * @return Hour (or {@code null}).
	 */
	public Price findByHourId(int hourId) {
		Slot filter = new Slot();
		filter.start = hourId;
		return findFirst(filter);
	}

	/**
	 * Searches the database and returns the first record matching the specified filter.
	 * @param filter Filter.
	 * @return Hour (or {@code null}).
	 */
	public Price findFirst(Slot filter) {
		ArrayList<?> list = this.queryHours(filter, null);
		// The whole result set is loaded, and only its first element is kept.
		return (list.size() > 0) ? (Price) list.get(0) : null;
	}

	/**
	 * Executes the specified SQL SELECT statement and copies all records to
	 * the specified list.
	 * @param result List with resulting records.
	 * @param sql SQL statement.
	 */
	public void fillFromQuery(PriceList result, String sql) {
		Cursor c = rawQuery(sql);
		try {
			// cursorToHour returns null for rows that fail validation, and those rows are
			// skipped.
			if (c.getCount() > 0 && c.moveToFirst()) {
				do {
					Price rec = cursorToHour(c);
					if (rec != null) {
						result.add(rec);
					}
				} while (c.moveToNext());
			}
		} finally {
			// The cursor is closed even if a row conversion throws. onLoaded runs only after a
			// complete load.
			c.close();
		}
		onLoaded(result);
	}

	/**
	 * Inserts the specified record into the table and returns the row ID of
	 * the newly inserted row, or -1 if an error occured.
	 * @param rec Item to be inserted.
	 * @return The row ID of the newly inserted row, or -1 if an error occurred.
	 */
	public int insertRow(Price rec) {
		ContentValues cv = toContentValues(rec, true);
		return (int)database.getDatabase().insert(tableName, null, cv);
	}

	/**
	 * Converts the specified record to a SQL statement.
	 * @param stmt Statement to bind the parameters to.
	 * @param rec Hour.
	 */
	public void bindInsert(SQLiteStatement stmt, Price rec) {

		// These indexes follow the column lists of both cached statements. Index 5 (ModiTime) is
		// always the current time.
		stmt.bindLong(1, rec.count);
		stmt.bindDouble(2, rec.price);
		stmt.bindDouble(3, rec.value);
		stmt.bindString(4, TextUtil.formatDate(rec.dateFrom, "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindString(5, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindLong(6, rec.quantity);
		stmt.bindString(7, TextUtil.formatDate(rec.dateCreated, "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindLong(8, rec.code);
	}

	/**
	 * Converts the specified record to a SQL statement.
	 * @param stmt Statement to bind the parameters to.
	 * @param rec Hour.
	 */
	public void bindUpdate(SQLiteStatement stmt, Price rec) {

		stmt.bindLong(1, rec.count);
		stmt.bindDouble(2, rec.price);
		stmt.bindDouble(3, rec.value);
		stmt.bindString(4, TextUtil.formatDate(rec.dateFrom, "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindString(5, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindLong(6, rec.quantity);
		stmt.bindString(7, TextUtil.formatDate(rec.dateCreated, "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindLong(8, rec.code);
	}

	/**
	 * Converts a table record to a set of field values.
	 * @param rec Record.
	 * @param insert {@code true} if the record has to be inserted,
	 *        {@code false} if it has to be updated.
	 * @return Collection of fields.
	 */
	public ContentValues toContentValues(Price rec, boolean insert) {

		// Columns listed in ignoredColumns are left out. A null dateFrom or dateCreated falls back
		// to the current time. The insert flag is not read.
		ContentValues cv = new ContentValues();
		if (ignoredColumns == null || !ignoredColumns.contains("DayId")) {
			cv.put("DayId", rec.count);
		}
		if (ignoredColumns == null || !ignoredColumns.contains("ValueFrom")) {
			cv.put("ValueFrom", rec.price);
		}
		if (ignoredColumns == null || !ignoredColumns.contains("ValueTo")) {
			cv.put("ValueTo", rec.value);
		}
		if (ignoredColumns == null || !ignoredColumns.contains("RegTime")) {
			cv.put("RegTime", TextUtil.formatDate(rec.dateFrom != null ? rec.dateFrom : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		}
		if (ignoredColumns == null || !ignoredColumns.contains("ModiTime")) {
			cv.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		}
		if (ignoredColumns == null || !ignoredColumns.contains("State")) {
			cv.put("State", rec.quantity);
		}
		if (ignoredColumns == null || !ignoredColumns.contains("ServerTime")) {
			cv.put("ServerTime", TextUtil.formatDate(rec.dateCreated != null ? rec.dateCreated : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		}
		if (ignoredColumns == null || !ignoredColumns.contains("HourId")) {
			cv.put("HourId", rec.code);
		}
		return cv;
	}

	/**
	 * Converts a cursor row to a hour.
	 * @param c Cursor.
	 * @return Hour (or {@code null}).
	 */
	public Price cursorToHour(Cursor c) {

		Price rec = new Price();
		int index;

		index = c.getColumnIndex("DayId");
		if (index > -1 && !c.isNull(index)) {
			rec.count = c.getInt(index);
		}

		index = c.getColumnIndex("ValueFrom");
		if (index > -1 && !c.isNull(index)) {
			rec.price = c.getDouble(index);
		}

		index = c.getColumnIndex("ValueTo");
		if (index > -1 && !c.isNull(index)) {
			rec.value = c.getDouble(index);
		}

		index = c.getColumnIndex("RegTime");
		if (index > -1 && !c.isNull(index)) {
			rec.dateFrom = TextUtil.parseDate(c.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
		}

		index = c.getColumnIndex("ModiTime");
		if (index > -1 && !c.isNull(index)) {
			rec.dateTo = TextUtil.parseDate(c.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
		}

		index = c.getColumnIndex("State");
		if (index > -1 && !c.isNull(index)) {
			rec.quantity = c.getInt(index);
		}

		index = c.getColumnIndex("ServerTime");
		if (index > -1 && !c.isNull(index)) {
			rec.dateCreated = TextUtil.parseDate(c.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
		}

		index = c.getColumnIndex("HourId");
		if (index > -1 && !c.isNull(index)) {
			rec.code = c.getInt(index);
		}

		// Columns that are absent or NULL leave their fields unset. The row is returned only if
		// the result passes isValid.
		return rec.isValid() ? rec : null;
	}

	/**
	 * Updates the specified record in the table and returns the number of
	 * affected rows, usually 1 if successful.
	 * @param rec Item to be updated.
	 * @return Number of affected rows.
	 */
	public int updateRow(Price rec) {
		ContentValues cv = toContentValues(rec, false);
		// rec.code selects the row and is bound as a string parameter. Unless it is ignored,
		// HourId is also written back with the same value.
		return database.getDatabase().update(tableName, cv, "HourId = ?", new String[] { String.valueOf(rec.code) });
	}

	/**
	 * Updates the state of all records matching the specified IDs and returns
	 * the number of affected rows.
	 * @param itemIds IDs of the items to be updated.
	 * @param newState New state.
	 * @return Number of affected rows.
	 */
	public int updateStateByIds(ArrayList<String> itemIds, int newState) {
		ContentValues cv = new ContentValues();
		cv.put("State", newState);
		// The IDs are joined into the SQL text unquoted rather than bound, so each entry must be a
		// plain number. For example, ["3","7"] gives HourId IN (3,7).
		return database.getDatabase().update(tableName, cv, String.format("HourId IN (%s)", TextUtils.join(",", itemIds)), null);
	}
}
