/*
 * Stores, loads and deletes VisitTask rows in smp_PersonBatch, mapping state to PersonId,
 * plannedDate to RegTime, startDate to ModiTime, endDate to ServerTime and sequence to
 * UserBatchId. Writes go through reusable compiled statements or through ContentValues in
 * insertRow. Reads build a SELECT from a VisitStatus filter, run it with rawQuery and turn each
 * row into a VisitTask, keeping only valid ones. UserBatchId is the key for update, delete and
 * single lookup.
 */
package sk.alsato.tanzanit.batch;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.CursorUtil;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model.visit.VisitStatus;
import sk.alsato.tanzanit.model.visit.VisitTask;
import sk.alsato.tanzanit.model.visit.VisitTaskList;

public class PersonBatchDao extends TableDao {
	
	public PersonBatchDao() {
		this(null);
	}
	
	public PersonBatchDao(TanzanitDatabase database) {
		super();
		setDatabase(database);
		tableName = "smp_PersonBatch";
		defaultOrder = "a.rowId";
	}

	/**
	 * Compiled on first use and reused until closeInsertStatement; bindInsert must bind in this
	 * column order. Returns the new row id.
	 */
	public long insert(VisitTask pb) {
		if (insertStatement == null) {
			String sql = "INSERT INTO " + tableName + " (PersonId," +
					"RegTime,ModiTime,ServerTime,UserBatchId) VALUES (?,?,?,?,?)"; 
			insertStatement = database.getDatabase()
				    .compileStatement(sql);
		}
		insertStatement.clearBindings();
		bindInsert(insertStatement, pb);
		return insertStatement.executeInsert();
	}
	
	/**
	 * The field is reset even when it was already null, so the next insert compiles a fresh
	 * statement.
	 */
	public void closeInsertStatement() {
		if (insertStatement != null)
			insertStatement.close();
		insertStatement = null;
	}

	/**
	 * Matches on UserBatchId, which bindUpdate binds last from sequence; returns the count of rows
	 * changed.
	 */
	public int update(VisitTask pb) {
		if (updateStatement == null) {
			String sql = "UPDATE " + tableName + " SET " +
					"PersonId=?,RegTime=?,ModiTime=?,ServerTime=? WHERE UserBatchId=?"; 
			updateStatement = database.getDatabase()
				    .compileStatement(sql);
		}
		updateStatement.clearBindings();
		bindUpdate(updateStatement, pb);
		return updateStatement.executeUpdateDelete();
	}
	
	public void closeUpdateStatement() {
		if (updateStatement != null)
			updateStatement.close();
		updateStatement = null;
	}

	/**
	 * ModiTime takes the current time at bind, not a value from the task.
	 */
	public void bindInsert(SQLiteStatement statement, VisitTask pb) {
		statement.bindLong(1, pb.state);
		statement.bindString(2, TextUtil.formatDate(pb.plannedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindString(3, TextUtil.formatDate(
				Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindString(4, TextUtil.formatDate(pb.endDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindLong(5, pb.sequence);
	}

	public void bindUpdate(SQLiteStatement statement, VisitTask pb) {
		statement.bindLong(1, pb.state);
		statement.bindString(2, TextUtil.formatDate(pb.plannedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindString(3, TextUtil.formatDate(
				Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindString(4, TextUtil.formatDate(pb.endDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindLong(5, pb.sequence);
	}

	
	/**
	 * A zero statusDetail or statusCode adds no condition for that column; for example
	 * statusDetail 0 and statusCode 42 adds only a.UserBatchId = 42. The inherited overload
	 * combines the conditions. A null status yields an empty string, which queryList treats as no
	 * WHERE clause.
	 */
	public String buildWhere(VisitStatus status) {
		String result = "";
		if (status != null) {
			ArrayList<String> whereConditions = new ArrayList<String>();
			if (status.statusDetail != 0)
				whereConditions.add(String.format("a.PersonId = %d", status.statusDetail));
			if (status.statusCode != 0)
				whereConditions.add(String.format("a.UserBatchId = %d", status.statusCode));
			result = buildWhere(status, whereConditions);
		}
		return result;
	}
	
	/**
	 * Removes every row whose UserBatchId equals the task's sequence and returns how many went.
	 */
	public int deleteByUserBatchId(VisitTask bs) {
		return database.getDatabase().delete(tableName, "UserBatchId = ?",  
				new String[]{ String.valueOf(bs.sequence) });
	}        	

	/**
	 * Without customSelect, all columns are selected under alias a, which the a. prefix in
	 * buildWhere relies on. An empty orderBy adds no ORDER BY clause.
	 */
	public VisitTaskList queryList(VisitStatus status, String orderBy) {
		String select = customSelect;
		if (TextUtil.isEmpty(select))
			select = String.format("SELECT a.* FROM %s a", tableName);
		String where = buildWhere(status);
		if (TextUtil.isEmpty(orderBy))
			orderBy = null;
		String sql = String.format("%s%s%s", select,
				(TextUtil.isEmpty(where) ? "" : String.format(" WHERE %s", where)),
				(TextUtil.isEmpty(orderBy) ? "" : String.format(" ORDER BY %s", orderBy)));
		VisitTaskList list = new VisitTaskList();
		fillList(list, sql);
		return list;
	}

	/**
	 * With several matching rows the first one returned by an unordered query wins; returns null
	 * when no valid row matches.
	 */
	public VisitTask findByUserBatchId(int userBatchId) {
		VisitStatus status = new VisitStatus();
		status.statusCode = userBatchId;
		return findFirst(status);
	}
	
	public VisitTask findFirst(VisitStatus status) {
		ArrayList<VisitTask> list = queryList(status, null);
		return (list.size() > 0) ? list.get(0) : null;
	}
	
	/**
	 * The cursor is closed in finally even if readRow throws; rows that readRow rejects are
	 * skipped, and afterLoad runs after closing.
	 */
	public void fillList(VisitTaskList list, String sql) {
		Cursor cur = rawQuery(sql);
		try {
			if (cur.getCount() > 0) {
				if (cur.moveToFirst()) {
					do {
						VisitTask bs = readRow(cur);
						if (bs != null)
							list.add(bs);
					} while (cur.moveToNext());
				}
			}
		} finally {
			cur.close();
		}
		afterLoad(list);
	}
	
	/**
	 * Hook run on each loaded list; empty here.
	 */
	public void afterLoad(VisitTaskList list) {
		
	}
	
	/**
	 * Narrows the row id to int; SQLiteDatabase.insert returns -1 on failure.
	 */
	public int insertRow(VisitTask pb) {
		ContentValues values = toContentValues(pb, true);
		long id = database.getDatabase().insert(tableName, null, values);
		return (int) id;
	}

	/**
	 * Columns named in ignoredColumns are left out. Unlike bindInsert, a null plannedDate or
	 * endDate is replaced by the current time, so RegTime and ServerTime are never empty here.
	 */
	public ContentValues toContentValues(VisitTask pb, boolean newRecord) {
		ContentValues values = new ContentValues();
		if (ignoredColumns == null || !ignoredColumns.contains("PersonId"))
			values.put("PersonId", pb.state);
		if (ignoredColumns == null || !ignoredColumns.contains("RegTime"))
			values.put("RegTime", TextUtil.formatDate(pb.plannedDate != 
				null ? pb.plannedDate : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		if (ignoredColumns == null || !ignoredColumns.contains("ModiTime"))
			values.put("ModiTime", TextUtil.formatDate(
				Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		if (ignoredColumns == null || !ignoredColumns.contains("ServerTime"))
			values.put("ServerTime", TextUtil.formatDate(pb.endDate != 
				null ? pb.endDate : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		if (ignoredColumns == null || !ignoredColumns.contains("UserBatchId"))
			values.put("UserBatchId", pb.sequence);
		return values;
	}

	/**
	 * Each column is looked up by name and the field keeps its default when the column is absent
	 * or NULL, so queries from customSelect with fewer columns still load. Returns null for rows
	 * that fail isValid.
	 */
	public VisitTask readRow(Cursor cur) {
		VisitTask b = new VisitTask();
		int index = -1;
		if ((index = cur.getColumnIndex("PersonId")) > -1) {
			if (!cur.isNull(index))
				b.state = cur.getInt(index);
		}
		if ((index = cur.getColumnIndex("RegTime")) > -1) {
			if (!cur.isNull(index))
				b.plannedDate = TextUtil.parseDate(cur.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
		}
		if ((index = cur.getColumnIndex("ModiTime")) > -1) {
			if (!cur.isNull(index))
				b.startDate = TextUtil.parseDate(cur.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
		}
		if ((index = cur.getColumnIndex("ServerTime")) > -1) {
			if (!cur.isNull(index))
				b.endDate = TextUtil.parseDate(cur.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
		}
		if ((index = cur.getColumnIndex("UserBatchId")) > -1) {
			if (!cur.isNull(index))
				b.sequence = cur.getInt(index);
		}
		// read but not stored
		CursorUtil.getStringOrDefault(cur, "PersonName", "");
		return (b.isValid()) ? b : null;
	}
	
}
