/*
 * Maps Event2 records to rows of the creg_BlockRegisterProduct table, with kind, count and code
 * holding DistributorId, RegisterId and ProductId and the four dates holding the validity range
 * and timestamps. Writes go through insert or update. Each compiles its SQL once into a statement
 * held by the TableDao base and rebinds it on every call until the matching release method closes
 * it. Reads go from findByFilter through findByFilterOrdered, which assembles SELECT, WHERE and
 * ORDER BY text and passes it to fillList, where toRecord turns each cursor row into a record.
 */
package sk.alsato.tanzanit.dao2;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.records.Event2;
import sk.alsato.tanzanit.records.EventList;
import sk.alsato.tanzanit.records.Session;

public class BlockRegisterProductDao extends TableDao {

	/**
	 * Creates the DAO with no database, so one must be set before insert or update, which both
	 * call database.getDatabase().
	 */
	public BlockRegisterProductDao() {
		this(null);
	}

	public BlockRegisterProductDao(TanzanitDatabase db) {
		super.setDatabase(db);
		tableName = "creg_BlockRegisterProduct";
		defaultOrder = "a.rowId";
	}

	public void onLoaded(EventList records) {
	}

	/**
	 * The statement is compiled on the first call and reused after that. clearBindings drops the
	 * previous record's values before bindInsertArgs sets all ten placeholders, and executeInsert
	 * returns the new row id.
	 */
	public long insert(Event2 rec) {
		if (insertStatement == null) {
			String sql = "INSERT INTO " + tableName
				+ " (ValidFrom,ValidTo,RegTime,ModiTime,ServerTime,ValidFromNUM,ValidToNUM,DistributorId,RegisterId,ProductId) VALUES (?,?,?,?,?,?,?,?,?,?)";
			insertStatement = database.getDatabase().compileStatement(sql);
		}
		insertStatement.clearBindings();
		bindInsertArgs(insertStatement, rec);
		return insertStatement.executeInsert();
	}

	/**
	 * Closes the cached insert statement and clears the field so the next insert compiles a fresh
	 * one; the null check makes a second call do nothing.
	 */
	public void releaseInsertStatement() {
		if (insertStatement != null) {
			insertStatement.close();
			insertStatement = null;
		}
	}

	/**
	 * Uses the same caching as insert and returns the number of changed rows, so 0 means no row
	 * has that DistributorId, RegisterId and ProductId triple.
	 */
	public int update(Event2 rec) {
		if (updateStatement == null) {
			String sql = "UPDATE " + tableName
					+ " SET ValidFrom=?,ValidTo=?,RegTime=?,ModiTime=?,ServerTime=?,ValidFromNUM=?,ValidToNUM=? WHERE DistributorId=? AND RegisterId=? AND ProductId=?";
			updateStatement = database.getDatabase().compileStatement(sql);
		}
		updateStatement.clearBindings();
		bindUpdateArgs(updateStatement, rec);
		return updateStatement.executeUpdateDelete();
	}

	public void releaseUpdateStatement() {
		if (updateStatement != null) {
			updateStatement.close();
			updateStatement = null;
		}
	}

	/**
	 * Builds one condition per set filter: row and column count when non-zero, level only when
	 * positive, and lastSeenDate keeps rows whose numeric validity range contains that day.
	 * Example: row 5, column 0, level 3 and no date give a.DistributorId = 5 and a.ProductId = 3,
	 * which buildWhere combines; a null session gives an empty string.
	 */
	public String buildWhereClause(Session session) {
		String where = "";
		if (session != null) {
			ArrayList<String> conds = new ArrayList<String>();
			if (session.row != 0) {
				conds.add(String.format("a.DistributorId = %s", session.row));
			}
			if (session.column != 0) {
				conds.add(String.format("a.RegisterId = %s", session.column));
			}
			if (session.level > 0) {
				conds.add(String.format("a.ProductId = %s", session.level));
			}
			if (session.lastSeenDate != null) {
				conds.add(String.format("a.ValidFromNUM <= %s AND a.ValidToNUM >= %s", TextUtil.toDateKey(session.lastSeenDate), TextUtil.toDateKey(session.lastSeenDate)));
			}
			where = buildWhere(session, conds);
		}
		return where;
	}

	public EventList findByFilter(Session session) {
		return findByFilterOrdered(session, defaultOrder);
	}
	
	/**
	 * A non-empty customSelect replaces the default SELECT but still gets WHERE and ORDER BY
	 * appended, so its conditions refer to alias a. Empty parts are left out; with the defaults
	 * the result is SELECT a.* FROM creg_BlockRegisterProduct a WHERE ... ORDER BY a.rowId.
	 */
	public EventList findByFilterOrdered(Session session, String orderBy) {
		String sql = !TextUtil.isEmpty(customSelect) ? 
			customSelect :
			String.format("SELECT a.* FROM %s a", tableName);
		String where = buildWhereClause(session);
		if (TextUtil.isEmpty(orderBy)) orderBy = null;
		sql = String.format(
			"%s%s%s",
			sql,
			!TextUtil.isEmpty(where) ? String.format(" WHERE %s", where) : "",
			!TextUtil.isEmpty(orderBy) ? String.format(" ORDER BY %s", orderBy) : "");
		EventList records = new EventList();
		fillList(records, sql);
		return records;
	}

	/**
	 * Appends to the given list rather than replacing it. The cursor is closed in finally even if
	 * toRecord throws, and onLoaded runs only after a complete read. A null that toRecord returns
	 * for a row failing isValid is added as it is.
	 */
	public void fillList(EventList records, String sql) {
		Cursor cursor = rawQuery(sql);
		try {
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						records.add(toRecord(cursor));
					} while (cursor.moveToNext());
				}
			}
		} finally {
			cursor.close();
		}
		onLoaded(records);
	}

	/**
	 * Placeholder indexes follow the column order of the INSERT text. The validity dates are
	 * written both as text and as numeric keys so the filter can compare ValidFromNUM and
	 * ValidToNUM as numbers.
	 */
	public void bindInsertArgs(SQLiteStatement stat, Event2 rec) {
        stat.bindString(1, TextUtil.formatDate(rec.startDate, "yyyy-MM-dd", ""));
		stat.bindString(2, TextUtil.formatDate(rec.endDate, "yyyy-MM-dd", ""));
		stat.bindString(3, TextUtil.formatDate(rec.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		// ModiTime is always the current time
		stat.bindString(4, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		stat.bindString(5, TextUtil.formatDate(rec.updatedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		stat.bindLong(6, TextUtil.toDateKey(rec.startDate));
		stat.bindLong(7, TextUtil.toDateKey(rec.endDate));
		stat.bindLong(8, rec.kind);
		stat.bindLong(9, rec.count);
		stat.bindLong(10, rec.code);
	}

	/**
	 * The first seven indexes fill the SET list in the UPDATE text's order; a record whose three
	 * key fields differ from every stored row updates nothing.
	 */
	public void bindUpdateArgs(SQLiteStatement stat, Event2 rec) {
        stat.bindString(1, TextUtil.formatDate(rec.startDate, "yyyy-MM-dd", ""));
		stat.bindString(2, TextUtil.formatDate(rec.endDate, "yyyy-MM-dd", ""));
		stat.bindString(3, TextUtil.formatDate(rec.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		// ModiTime is always the current time
		stat.bindString(4, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		stat.bindString(5, TextUtil.formatDate(rec.updatedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		stat.bindLong(6, TextUtil.toDateKey(rec.startDate));
		stat.bindLong(7, TextUtil.toDateKey(rec.endDate));
		// key columns of the WHERE clause
		stat.bindLong(8, rec.kind);
		stat.bindLong(9, rec.count);
		stat.bindLong(10, rec.code);
	}

	/**
	 * Looks up each column by name, so a column that a custom select leaves out, or a NULL value,
	 * leaves that field at its default. Returns null when the built record fails isValid.
	 */
	public Event2 toRecord(final Cursor cursor) {
		Event2 r = new Event2();
		int c = -1;
		c = cursor.getColumnIndex("ValidFrom");
		if (c > -1 && !cursor.isNull(c)) {
			r.startDate = TextUtil.parseDate(cursor.getString(c), "yyyy-MM-dd");
		}
		c = cursor.getColumnIndex("ValidTo");
		if (c > -1 && !cursor.isNull(c)) {
			r.endDate = TextUtil.parseDate(cursor.getString(c), "yyyy-MM-dd");
		}
		c = cursor.getColumnIndex("RegTime");
		if (c > -1 && !cursor.isNull(c)) {
			r.createdDate = TextUtil.parseDate(cursor.getString(c), "yyyy-MM-dd'T'HH:mm:ss");
		}
		c = cursor.getColumnIndex("ModiTime");
		if (c > -1 && !cursor.isNull(c)) {
			// parsed but not stored in the record
			final String dateString = cursor.getString(c);			
			final Date date = TextUtil.parseDate(dateString, "yyyy-MM-dd'T'HH:mm:ss");			
		}
		c = cursor.getColumnIndex("ServerTime");
		if (c > -1 && !cursor.isNull(c)) {
			r.updatedDate = TextUtil.parseDate(cursor.getString(c), "yyyy-MM-dd'T'HH:mm:ss");
		}
		c = cursor.getColumnIndex("DistributorId");
		if (c > -1 && !cursor.isNull(c)) {
			r.kind = cursor.getInt(c); 
		}
		c = cursor.getColumnIndex("RegisterId");
		if (c > -1 && !cursor.isNull(c)) {
			r.count = cursor.getInt(c); 
		}
		c = cursor.getColumnIndex("ProductId");
		if (c > -1 && !cursor.isNull(c)) {
			r.code = cursor.getInt(c); 
		}
		return r.isValid() ? r : null;
	}

}
