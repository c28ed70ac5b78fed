/*
 * Maps rows of the reg_PersonFT table to Note3 records and back. Writes go through insertPerson or
 * updatePerson, which compile their statement once, cache it in the inherited field and rebind it
 * for each record, so the matching close method has to run when a batch is done; insertRow is a
 * ContentValues alternative. Reads run queryPersons, then buildWhere, then fillPersonList, then
 * readPerson for each row, and onListLoaded is called on the finished list. Name maps to text,
 * RegTime to createdDate, ServerTime to modifiedDate and PersonId to id. ModiTime, which the bind
 * methods stamp with the current time, is read back into expiry.
 */
package sk.alsato.tanzanit.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.records.Note3;
import sk.alsato.tanzanit.records.NoteList2;
import sk.alsato.tanzanit.records.Tag;

public class PersonFtDao extends TableDao {

	public PersonFtDao() {
		this(null);
	}
	
	public PersonFtDao(TanzanitDatabase database) {
		super.setDatabase(database);
		// The a. prefix here and in buildWhere relies on the query aliasing the table as a, as the
		// fallback SELECT in queryPersons does.
		this.tableName = "reg_PersonFT";
		this.defaultOrder = "a.Name";
	}

	/**
	 * Hook that fillPersonList runs after every row has been read; it is empty here so that a
	 * subclass can post-process the list.
	 */
	public void onListLoaded(NoteList2 list) {
	}

	public long insertPerson(Note3 record) {
		String sql;
		// Compiled on first use only, then reused for every later insert until
		// closeInsertStatement releases it; clearBindings drops the previous record's values
		// first.
		if (insertStatement == null) {
			sql = "INSERT INTO " + tableName + " (Name,RegTime,ModiTime,ServerTime,PersonId)" + " VALUES (?,?,?,?,?)";
			insertStatement = database.getDatabase().compileStatement(sql);
		}
		insertStatement.clearBindings();
		bindInsertPerson(insertStatement, record);
		// Per SQLiteStatement, returns the new row id, or -1 if nothing was inserted.
		return insertStatement.executeInsert();
	}

	/**
	 * Call this after a batch of insertPerson calls; nulling the field makes the next insertPerson
	 * compile a fresh statement.
	 */
	public void closeInsertStatement() {
		if (insertStatement != null) {
			insertStatement.close();
			insertStatement = null;
		}
	}

	public int updatePerson(Note3 record) {
		String sql;
		if (updateStatement == null) {
			// PersonId is the last placeholder, so position 5 bound by bindUpdatePerson
			// (record.id) selects the row and positions 1 to 4 carry the new values.
			sql = "UPDATE " + tableName + " SET Name=?,RegTime=?,ModiTime=?,ServerTime=?" + " WHERE PersonId=?";
			updateStatement = database.getDatabase().compileStatement(sql);
		}
		updateStatement.clearBindings();
		bindUpdatePerson(updateStatement, record);
		// Returns the number of rows matched; 0 means no row with that PersonId exists.
		return updateStatement.executeUpdateDelete();
	}

	public void closeUpdateStatement() {
		if (updateStatement != null) {
			updateStatement.close();
			updateStatement = null;
		}
	}

	/**
	 * A null search yields an empty string, which queryPersons treats as no WHERE clause;
	 * otherwise the conditions are handed to the inherited buildWhere overload to be combined.
	 */
	public String buildWhere(Tag search) {
		if (search == null)
			return "";
		ArrayList<String> conditions = new ArrayList<String>();
		if (!TextUtil.isEmpty(search.name)) {
			// Substring match on the accent-stripped name with single quotes doubled: for example
			// O'Neil becomes a.Name LIKE '%O''Neil%', the %% in the format producing each literal
			// % wildcard.
			conditions.add(String.format("a.Name LIKE '%%%s%%'", quoteLiteral(TextUtil.stripAccents(search.name))));
		}
		// An id of 0 or below counts as unset, so it adds no PersonId filter.
		if (search.id > 0) {
			conditions.add(String.format("a.PersonId = %d", search.id));
		}
		return buildWhere(search, conditions);
	}

	/**
	 * Doubling each single quote keeps the value inside the SQL string literal; null becomes an
	 * empty string.
	 */
	private static String quoteLiteral(String value) {
		return value == null ? "" : value.replace("'", "''");
	}

	
	public void deletePerson(int id) {
		String sql = String.format("DELETE FROM %s WHERE PersonId = ?", tableName);
		database.execute(sql, new String[]{String.valueOf(id)});
	}

	/**
	 * When the inherited customSelect is empty, the query falls back to every column of the table
	 * aliased a. WHERE and ORDER BY are appended only when non-empty, so a null search with a null
	 * order returns all rows with no ordering.
	 */
	public NoteList2 queryPersons(Tag search, String order) {
		String sql;
		sql = customSelect;
		if (TextUtil.isEmpty(sql))
			sql = String.format("SELECT a.* FROM %s a", tableName);
		String where = buildWhere(search);
		order = TextUtil.isEmpty(order) ? null : order;
		sql = String.format("%s%s%s", 
			sql, 
			TextUtil.isEmpty(where) ? "" : String.format(" WHERE %s", where), 
			TextUtil.isEmpty(order) ? "" : String.format(" ORDER BY %s", order)
		);
		NoteList2 records = new NoteList2();
		fillPersonList(records, sql);
		return records;
	}

	public Note3 findPersonById(int id) {
		Tag search = new Tag();
		search.id = id;
		return findPerson(search);
	}

	public Note3 findPerson(Tag search) {
		NoteList2 records = queryPersons(search, null);
		// Only the first row is returned; further matches are ignored and no match gives null.
		return records.size() > 0 ? records.get(0) : null;
	}

	/**
	 * The cursor is closed in the finally block even if readPerson throws, and onListLoaded runs
	 * only after it is closed.
	 */
	public void fillPersonList(NoteList2 list, String sql) {
		Cursor cursor = rawQuery(sql);
		try {
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						list.add(readPerson(cursor));
					} while (cursor.moveToNext());
				}
			}
		} finally {
			cursor.close();
		}
		onListLoaded(list);
	}

	public int insertRow(Note3 record) {
		ContentValues values = toContentValues(record, true);
		return (int) database.getDatabase().insert(tableName, null, values);
	}

	/**
	 * Positions must follow the column list in insertPerson: Name, RegTime, ModiTime, ServerTime,
	 * PersonId. Empty text is stored as SQL NULL. ModiTime is always the current time, in the same
	 * yyyy-MM-dd'T'HH:mm:ss pattern readPerson parses.
	 */
	public void bindInsertPerson(SQLiteStatement statement, Note3 record) {
		if (TextUtil.isEmpty(record.text))
			statement.bindNull(1);
		else
			statement.bindString(1, record.text);
		statement.bindString(2, TextUtil.formatDate(record.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindString(4, TextUtil.formatDate(record.modifiedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindLong(5, record.id);
	}

	/**
	 * Same values as bindInsertPerson; the order fits the UPDATE because its four SET placeholders
	 * come first and PersonId is the fifth, in the WHERE clause.
	 */
	public void bindUpdatePerson(SQLiteStatement statement, Note3 record) {
		if (TextUtil.isEmpty(record.text))
			statement.bindNull(1);
		else
			statement.bindString(1, record.text);
		statement.bindString(2, TextUtil.formatDate(record.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindString(4, TextUtil.formatDate(record.modifiedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindLong(5, record.id);
	}
	
	/**
	 * Columns named in the inherited ignoredColumns are left out. Unlike the bind methods, a null
	 * createdDate or modifiedDate is replaced by the current time, so RegTime and ServerTime
	 * always get a value, and ModiTime is always now.
	 */
	public ContentValues toContentValues(Note3 record, boolean insert) {
		ContentValues values = new ContentValues();
		if (ignoredColumns == null || !ignoredColumns.contains("Name")) {
			values.put("Name", record.text);
		}
		if (ignoredColumns == null || !ignoredColumns.contains("RegTime")) {
			values.put("RegTime", TextUtil.formatDate((record.createdDate == null) ? Calendar.getInstance().getTime() : record.createdDate,"yyyy-MM-dd'T'HH:mm:ss", ""));
		}
		if (ignoredColumns == null || !ignoredColumns.contains("ModiTime")) {
			values.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		}
		if (ignoredColumns == null || !ignoredColumns.contains("ServerTime")) {
			values.put("ServerTime", TextUtil.formatDate((record.modifiedDate == null) ? Calendar.getInstance().getTime() : record.modifiedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		}
		if (ignoredColumns == null || !ignoredColumns.contains("PersonId")) {
			values.put("PersonId", record.id);
		}
		return values;
	}
	
	/**
	 * Columns are looked up by name, so any SELECT that has them works; a missing column (index
	 * -1) or an SQL NULL leaves the field at its default. The record is returned only if isValid
	 * accepts it, otherwise null.
	 */
	public Note3 readPerson(Cursor cursor) {
		Note3 record = new Note3();
		int idx;
		// Name
		idx = cursor.getColumnIndex("Name");
		if (idx > -1 && !cursor.isNull(idx)) {
			record.text = cursor.getString(idx);
		}
		// RegTime
		idx = cursor.getColumnIndex("RegTime");
		if (idx > -1 && !cursor.isNull(idx)) {
			record.createdDate = TextUtil.parseDate(cursor.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
		}
		// ModiTime
		idx = cursor.getColumnIndex("ModiTime");
		if (idx > -1 && !cursor.isNull(idx)) {
			// ModiTime goes to expiry, not modifiedDate, which receives ServerTime below.
			record.expiry = TextUtil.parseDate(cursor.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
		}
		// ServerTime
		idx = cursor.getColumnIndex("ServerTime");
		if (idx > -1 && !cursor.isNull(idx)) {
			record.modifiedDate = TextUtil.parseDate(cursor.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
		}
		// PersonId
		idx = cursor.getColumnIndex("PersonId");
		if (idx > -1 && !cursor.isNull(idx)) {
			record.id = cursor.getInt(idx);
		}
		return record.isValid() ? record : null;
	}
}
