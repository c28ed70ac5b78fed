package sk.alsato.tanzanit.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import sk.alsato.tanzanit.TanzanitDatabase;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.records.Category;
import sk.alsato.tanzanit.records.Comment;
import sk.alsato.tanzanit.records.CommentList;

/**
 * DAO for reg_RegisterFT, mapped to Comment records. body is stored in Name, postedDate in
 * RegTime, deletedDate in ServerTime and id in RegisterId. ModiTime is read into editedDate but
 * always written as the current time.
 */
public class RegisterDao2 extends TableDao {

	/** Creates a new instance of the class with the default database. */
	public RegisterDao2() {
		this(null);
	}

	/**
	 * Creates a new instance of the class with the specified database.
	 * @param db Database.
	 */
	public RegisterDao2(TanzanitDatabase db) {
		super.setDatabase(db);
		tableName = "reg_RegisterFT";
		defaultOrder = "a.Name";
	}

	/**
	 * This callback method is invoked when the given list has been loaded
	 * from the database.
	 * @param list List of loaded records.
	 */
	public void onLoaded(CommentList list) { }

	/**
	 * Inserts the specified record into the database.
	 * @param rec Record.
	 * @return The row ID of the newly inserted row, or -1 if an error occurred.
	 */
	public long insertRegister(Comment rec) {
		// The compiled statement is cached in the field and reused for every later call until
		// closeInsertStatement is called.
		if (insertStatement == null) {
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ");
			sb.append(tableName);
			sb.append(" (Name,RegTime,ModiTime,ServerTime,RegisterId) VALUES (?,?,?,?,?)");
			insertStatement = database.getDatabase().compileStatement(sb.toString());
		}
		// Clears the previous record's values so that nothing carries over into this insert.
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
	public int updateRegister(Comment rec) {
		if (updateStatement == null) {
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ");
			sb.append(tableName);
			// The parameter order must match bindUpdate: four SET values, then RegisterId fifth as
			// the WHERE key.
			sb.append(" SET Name=?,RegTime=?,ModiTime=?,ServerTime=? WHERE RegisterId=?");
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
	 * Returns the condition text without the WHERE keyword, or "" for a null filter. The label
	 * matches part of Name after accents are stripped, and a level above 0 selects one RegisterId.
	 */
	public String buildWhereClause(Category filter) {

		String where = "";
		if (filter != null) {

			ArrayList<String> clauses = new ArrayList<String>();
			if (!TextUtil.isEmpty(filter.label)) {
				String labelFilter = TextUtil.stripAccents(filter.label);
				// sqlEscapeString quotes the pattern, so quotes in the label cannot end the
				// literal. % and _ still act as LIKE wildcards. For example, label ab gives a.Name
				// LIKE '%ab%'.
				clauses.add(String.format("a.Name LIKE %s", DatabaseUtils.sqlEscapeString("%" + labelFilter + "%")));
			}

			if (filter.level > 0) {
				// level is an int, so %d puts only digits into the SQL.
				clauses.add(String.format("a.RegisterId = %d", filter.level));
			}

			where = buildWhere(filter, clauses);
		}
		return where;
	}

	/**
	 * Deletes the record with the specified register ID.
	 * @param registerId Register ID.
	 */
	public void deleteByRegisterId(int registerId) {
		database.execute(
			String.format("DELETE FROM %s WHERE RegisterId = ?", tableName),
			new String[] { String.valueOf(registerId) });
	}

	/**
	 * Searches the database for registers with the specified filter.
	 * @param filter Filter (or {@code null}).
	 * @param order Order (or {@code null}).
	 * @return List of registers.
	 */
	public CommentList queryRegisters(Category filter, String order) {

		// When customSelect is set, it replaces the whole SELECT ... FROM part. It must still
		// alias the table as a, because the filter columns use the a. prefix.
		String prefix = !TextUtil.isEmpty(customSelect) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);
		String where = buildWhereClause(filter);
		// An empty order means no ORDER BY at all; defaultOrder is not applied here.
		if (TextUtil.isEmpty(order)) {
			order = null;
		}
		String suffix = String.format("%s%s%s",
			(TextUtil.isEmpty(where)) ? "" : String.format(" WHERE %s", where),
			(TextUtil.isEmpty(order)) ? "" : String.format(" ORDER BY %s", order),
			"");

		CommentList result = new CommentList();
		fillFromQuery(result, prefix + suffix);
		return result;
	}

	/**
	 * Searches the database for the register with the specified register ID.
	 * @param registerId Register ID.
	 * @return Register (or {@code null}).
	 */
	public Comment findById(int registerId) {
		// A registerId of 0 or less adds no clause, so the first row of the unfiltered table is
		// returned.
		Category filter = new Category();
		filter.level = registerId;
		return findFirst(filter);
	}

	/**
	 * Searches the database and returns the first record matching the specified filter.
	 * @param filter Filter.
	 * @return Register (or {@code null}).
	 */
	public Comment findFirst(Category filter) {
		ArrayList<?> list = this.queryRegisters(filter, null);
		// The whole result set is loaded, and only its first element is kept.
		return (list.size() > 0) ? (Comment) list.get(0) : null;
	}

	/**
	 * Executes the specified SQL SELECT statement and copies all records
	 * to the specified list.
	 * @param result List with resulting records.
	 * @param sql SQL statement.
	 */
	public void fillFromQuery(CommentList result, String sql) {
		Cursor c = rawQuery(sql);
		try {
			// cursorToRegister returns null for rows that fail validation, and those nulls are
			// added to the list as they are.
			if (c.getCount() > 0 && c.moveToFirst()) {
				do {
					Comment rec = cursorToRegister(c);
					result.add(rec);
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
	public int insertRow(Comment rec) {
		ContentValues cv = toContentValues(rec, true);
		// Returns -1 on failure, just as SQLiteDatabase.insert does.
		return (int)database.getDatabase().insert(tableName, null, cv);
	}

	/**
	 * Converts the specified record to a SQL statement.
	 * @param stmt Statement to bind the parameters to.
	 * @param rec Comment.
	 */
	public void bindInsert(SQLiteStatement stmt, Comment rec) {

		// An empty body is stored as NULL, so an empty name and a missing name look the same in
		// the table.
		if (TextUtil.isEmpty(rec.body)) {
			stmt.bindNull(1);
		} else {
			stmt.bindString(1, rec.body);
		}
		stmt.bindString(2, TextUtil.formatDate(rec.postedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		// ModiTime is stamped with the current time, not taken from the record.
		stmt.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindString(4, TextUtil.formatDate(rec.deletedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindLong(5, rec.id);
	}

	/**
	 * Converts the specified record to a SQL statement.
	 * @param stmt Statement to bind the parameters to.
	 * @param rec Comment.
	 */
	public void bindUpdate(SQLiteStatement stmt, Comment rec) {

		if (TextUtil.isEmpty(rec.body)) {
			stmt.bindNull(1);
		} else {
			stmt.bindString(1, rec.body);
		}
		stmt.bindString(2, TextUtil.formatDate(rec.postedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindString(4, TextUtil.formatDate(rec.deletedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindLong(5, rec.id);
	}

	/**
	 * Converts a table record to a set of field values.
	 * @param rec Record.
	 * @param insert {@code true} if the record has to be inserted,
	 *        {@code false} if it has to be updated.
	 * @return Collection of fields.
	 */
	public ContentValues toContentValues(Comment rec, boolean insert) {

		// Columns listed in ignoredColumns are left out. Unlike bindInsert, a null postedDate or
		// deletedDate falls back to the current time. The insert flag is not read.
		ContentValues cv = new ContentValues();
		if (ignoredColumns == null || !ignoredColumns.contains("Name"))
			cv.put("Name", rec.body);
		if (ignoredColumns == null || !ignoredColumns.contains("RegTime"))
			cv.put("RegTime", TextUtil.formatDate(rec.postedDate != null ? rec.postedDate : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		if (ignoredColumns == null || !ignoredColumns.contains("ModiTime"))
			cv.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		if (ignoredColumns == null || !ignoredColumns.contains("ServerTime"))
			cv.put("ServerTime", TextUtil.formatDate(rec.deletedDate != null ? rec.deletedDate : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		if (ignoredColumns == null || !ignoredColumns.contains("RegisterId"))
			cv.put("RegisterId", rec.id);
		return cv;
	}

	/**
	 * Converts a cursor row to a register.
	 * @param c Cursor.
	 * @return Register (or {@code null}).
	 */
	public Comment cursorToRegister(Cursor c) {

		Comment rec = new Comment();
		int index;

		index = c.getColumnIndex("Name");
		if (index > -1 && !c.isNull(index)) {
			rec.body = c.getString(index);
		}

		index = c.getColumnIndex("RegTime");
		if (index > -1 && !c.isNull(index)) {
			rec.postedDate = TextUtil.parseDate(c.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
		}

		index = c.getColumnIndex("ModiTime");
		if (index > -1 && !c.isNull(index)) {
			rec.editedDate = TextUtil.parseDate(c.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
		}

		index = c.getColumnIndex("ServerTime");
		if (index > -1 && !c.isNull(index)) {
			rec.deletedDate = TextUtil.parseDate(c.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
		}

		index = c.getColumnIndex("RegisterId");
		if (index > -1 && !c.isNull(index)) {
			rec.id = c.getInt(index);
		}

		// Columns that are absent or NULL leave their fields unset. The row is returned only if
		// the result passes isValid.
		return rec.isValid() ? rec : null;
	}
}
