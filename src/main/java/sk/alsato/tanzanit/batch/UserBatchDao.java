/*
 * Maps rows of smp_UserBatch to VisitReport objects and back, storing table columns in VisitReport
 * fields with unrelated names: count holds BatchUserId, kind BatchId, latitude Quantity, longitude
 * Balance, sequence the UserBatchId key, and so on. Reads go through query, which builds SQL from
 * customSelect, buildWhere and an optional order; fillList then turns each cursor row into an item
 * with fromCursor and passes the list to attachRelations. Writes use either compiled statements
 * cached in fields (insert, update) or ContentValues (insertRow, cancel). State 1 marks a
 * cancelled row, and the amount sums and deleteForCall leave such rows out.
 */
package sk.alsato.tanzanit.batch;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model.visit.VisitCounter;
import sk.alsato.tanzanit.model.visit.VisitReport;
import sk.alsato.tanzanit.model.visit.VisitReportList;
import sk.alsato.tanzanit.util.DateUtils;
import d.a.a.util.CursorUtil;
import d.a.a.util.TextUtil;

public class UserBatchDao extends TableDao {
	public UserBatchDao() {
		this(null);
	}

	/**
	 * customSelect joins each row to its batch and product with INNER JOINs, so rows whose batch
	 * or product is missing never come back from query. The LEFT JOIN to pr_ProductFileData keeps
	 * rows without files, but gives one row per file row when a product has several.
	 */
	public UserBatchDao(TanzanitDatabase database) {
		super.setDatabase(database);
		tableName = "smp_UserBatch";

		customSelect = String.format(" SELECT a.*, " +
			" p.TypeId AS ProductTypeId, p.Name AS ProductName, " +
			" b.Code AS BatchCode, b.ExpireDate, " +
			" fd.FileDataId AS FileDataId, fd.Extension AS Extension " +
			" FROM %s a " +

			" INNER JOIN cpr_Batch b ON b.BatchId = a.BatchId " +
			" INNER JOIN pr_Product p ON p.ProductId = b.ProductId " +
			" LEFT OUTER JOIN pr_ProductFileData fd ON fd.ProductId = p.ProductId ",
			tableName);

		// Used by find; callers of query that pass a null order get no ORDER BY at all.
		defaultOrder = "a.OperationTime";
	}

	/**
	 * Positions must follow the column list of the INSERT built in insert. ModiTime is stamped
	 * with the current time rather than taken from the item.
	 */
	public void bindInsertStatement(SQLiteStatement statement, VisitReport item) {
		statement.bindLong(1, item.count); // BatchUserId
		statement.bindLong(2, item.kind); // BatchId
		statement.bindDouble(3, item.latitude); // Quantity
		statement.bindDouble(4, item.longitude); // Balance
		statement.bindLong(5, item.state); // OperationBatchUserId
		statement.bindString(6, TextUtil.formatDate(item.startDate, "yyyy-MM-dd'T'HH:mm:ss", "")); // OperationTime
		statement.bindLong(7, item.lineCount); // UserId
		statement.bindString(8, TextUtil.formatDate(item.endDate, "yyyy-MM-dd'T'HH:mm:ss", "")); // RegTime
		statement.bindString(9, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", "")); // ModiTime
		statement.bindLong(10, item.total); // State
		statement.bindLong(11, item.photoCount); // StateUser
		statement.bindString(12, item.comment); // ServerTime
		statement.bindDouble(13, item.distance); // Price
		statement.bindDouble(14, item.duration); // Amount
		statement.bindLong(15, item.sequence); // UserBatchId
	}

	/**
	 * Uses the same positions as the insert binding, but here position 15 feeds the WHERE
	 * UserBatchId=? clause in update, so the key only selects the row and is never changed.
	 */
	public void bindUpdateStatement(SQLiteStatement statement, VisitReport item) {
		statement.bindLong(1, item.count); // BatchUserId
		statement.bindLong(2, item.kind); // BatchId
		statement.bindDouble(3, item.latitude); // Quantity
		statement.bindDouble(4, item.longitude); // Balance
		statement.bindLong(5, item.state); // OperationBatchUserId
		statement.bindString(6, TextUtil.formatDate(item.startDate, "yyyy-MM-dd'T'HH:mm:ss", "")); // OperationTime
		statement.bindLong(7, item.lineCount); // UserId
		statement.bindString(8, TextUtil.formatDate(item.endDate, "yyyy-MM-dd'T'HH:mm:ss", "")); // RegTime
		statement.bindString(9, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", "")); // ModiTime
		statement.bindLong(10, item.total); // State
		statement.bindLong(11, item.photoCount); // StateUser
		statement.bindString(12, item.comment); // ServerTime
		statement.bindDouble(13, item.distance); // Price
		statement.bindDouble(14, item.duration); // Amount
		statement.bindLong(15, item.sequence); // UserBatchId
	}

	/**
	 * Each column is written unless its name is in ignoredColumns, which lets callers leave chosen
	 * columns untouched.
	 */
	public ContentValues toContentValues(VisitReport item, boolean insert) {
		ContentValues cv = new ContentValues();
		if (ignoredColumns == null || !ignoredColumns.contains("BatchUserId"))
			cv.put("BatchUserId", item.count);
		if (ignoredColumns == null || !ignoredColumns.contains("BatchId"))
			cv.put("BatchId", item.kind);
		if (ignoredColumns == null || !ignoredColumns.contains("Quantity"))
			cv.put("Quantity", item.latitude);
		if (ignoredColumns == null || !ignoredColumns.contains("Balance"))
			cv.put("Balance", item.longitude);
		if (ignoredColumns == null || !ignoredColumns.contains("OperationBatchUserId"))
			cv.put("OperationBatchUserId", item.state);
		// OperationTimeNUM is written together with OperationTime so that sumAmountByPeriod, which
		// compares OperationTimeNUM with toDateKey values, sees the same date. Ignoring
		// OperationTime skips both columns.
		if (ignoredColumns == null || !ignoredColumns.contains("OperationTime")) {
			cv.put("OperationTime", TextUtil.formatDate(item.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
			cv.put("OperationTimeNUM", TextUtil.toDateKey(item.startDate));
		}
		if (ignoredColumns == null || !ignoredColumns.contains("UserId"))
			cv.put("UserId", item.lineCount);
		// A null endDate is replaced by the current time, so RegTime is not written from a null
		// date here.
		if (ignoredColumns == null || !ignoredColumns.contains("RegTime"))
			cv.put("RegTime", TextUtil.formatDate(item.endDate != null ? item.endDate : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		// ModiTime becomes the current time on every write, including cancel.
		if (ignoredColumns == null || !ignoredColumns.contains("ModiTime"))
			cv.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		if (ignoredColumns == null || !ignoredColumns.contains("State"))
			cv.put("State", item.total);
		if (ignoredColumns == null || !ignoredColumns.contains("StateUser"))
			cv.put("StateUser", item.photoCount);
		if (ignoredColumns == null || !ignoredColumns.contains("ServerTime"))
			cv.put("ServerTime", item.comment);
		if (ignoredColumns == null || !ignoredColumns.contains("Price"))
			cv.put("Price", item.distance);
		if (ignoredColumns == null || !ignoredColumns.contains("Amount"))
			cv.put("Amount", item.duration);
		if (ignoredColumns == null || !ignoredColumns.contains("UserBatchId"))
			cv.put("UserBatchId", item.sequence);
		return cv;
	}

	/**
	 * A table column is copied only when the cursor has it and it is non-null, so a plain SELECT
	 * a.* still works and absent values keep VisitReport's defaults. The joined columns from
	 * customSelect fall back to 0, an empty string or null through CursorUtil. Items failing
	 * isValid come back as null.
	 */
	public VisitReport fromCursor(Cursor cursor) {
		VisitReport item = new VisitReport();

		int idx;
		if (((idx = cursor.getColumnIndex("BatchUserId")) > -1) && !cursor.isNull(idx)) {
			item.count = cursor.getInt(idx);
		}
		if (((idx = cursor.getColumnIndex("BatchId")) > -1) && !cursor.isNull(idx)) {
			item.kind = cursor.getInt(idx);
		}
		if (((idx = cursor.getColumnIndex("Quantity")) > -1) && !cursor.isNull(idx)) {
			item.latitude = cursor.getDouble(idx);
		}
		if (((idx = cursor.getColumnIndex("Balance")) > -1) && !cursor.isNull(idx)) {
			item.longitude = cursor.getDouble(idx);
		}
		if (((idx = cursor.getColumnIndex("OperationBatchUserId")) > -1) && !cursor.isNull(idx)) {
			item.state = cursor.getInt(idx);
		}
		if (((idx = cursor.getColumnIndex("OperationTime")) > -1) && !cursor.isNull(idx)) {
			item.startDate = TextUtil.parseDate(cursor.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
		}
		if (((idx = cursor.getColumnIndex("UserId")) > -1) && !cursor.isNull(idx)) {
			item.lineCount = cursor.getInt(idx);
		}
		if (((idx = cursor.getColumnIndex("RegTime")) > -1) && !cursor.isNull(idx)) {
			item.endDate = TextUtil.parseDate(cursor.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
		}
		// ModiTime lands in reportDate, which UserBatchJson.toJson sends as ServerTime when
		// comment is empty.
		if (((idx = cursor.getColumnIndex("ModiTime")) > -1) && !cursor.isNull(idx)) {
			item.reportDate = TextUtil.parseDate(cursor.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
		}
		if (((idx = cursor.getColumnIndex("State")) > -1) && !cursor.isNull(idx)) {
			item.total = cursor.getInt(idx);
		}
		if (((idx = cursor.getColumnIndex("StateUser")) > -1) && !cursor.isNull(idx)) {
			item.photoCount = cursor.getInt(idx);
		}
		if (((idx = cursor.getColumnIndex("ServerTime")) > -1) && !cursor.isNull(idx)) {
			item.comment = cursor.getString(idx);
		}
		if (((idx = cursor.getColumnIndex("Price")) > -1) && !cursor.isNull(idx)) {
			item.distance = cursor.getDouble(idx);
		}
		if (((idx = cursor.getColumnIndex("Amount")) > -1) && !cursor.isNull(idx)) {
			item.duration = cursor.getDouble(idx);
		}
		if (((idx = cursor.getColumnIndex("UserBatchId")) > -1) && !cursor.isNull(idx)) {
			item.sequence = cursor.getInt(idx);
		}

		// from join
		item.retries = CursorUtil.getIntOrDefault(cursor, "ProductTypeId", 0);

		// from join
		item.code = CursorUtil.getStringOrDefault(cursor, "ProductName", "");

		// from join
		item.label = CursorUtil.getStringOrDefault(cursor, "BatchCode", "");

		// from join
		item.modifiedDate = CursorUtil.getDateOrDefault(cursor, "ExpireDate", null, "yyyy-MM-dd");

		// from join
		item.rank = CursorUtil.getIntOrDefault(cursor, "FileDataId", 0);

		// from join
		item.owner = CursorUtil.getStringOrDefault(cursor, "Extension", "");

		return item.isValid() ? item : null;
	}

	/**
	 * Changes only StateUser of the row whose UserBatchId equals sequence, leaving ModiTime as it
	 * was. Returns the number of rows changed, 0 when no row has that key.
	 */
	public int updateStateUser(int sequence, int state) {
		ContentValues sql = new ContentValues();
		sql.put("StateUser", state);
		return database.getDatabase().update(tableName, sql, "UserBatchId = ?",
				new String[]{String.valueOf(sequence)});
	}

	/**
	 * Relations are loaded per item only while rowCount is 1, which deleteForCall sets before
	 * it queries. This costs two extra lookups per item.
	 */
	public void attachRelations(VisitReportList items) {
		if (rowCount == 1) {
			RegisterBatchDao statusDao = new RegisterBatchDao();
			PersonBatchDao taskDao = new PersonBatchDao();
			for (VisitReport item : items) {
				// Lookups are keyed by sequence, the UserBatchId, and overwrite any status or task
				// already on the item.
				item.status = statusDao.findByUserBatchId(item.sequence);
				item.task = taskDao.findByUserBatchId(item.sequence);
			}
		}
	}

	/**
	 * visitId is a CallId: the amounts of all rows listed in call_Sample for that call are summed,
	 * leaving out cancelled rows with State 1. The id is formatted into the SQL text, not bound.
	 */
	public double sumAmountByCall(int visitId) {
		String sql = String.format(
			" SELECT SUM(a.Amount) " +
				" FROM %s a " +
				" WHERE a.UserBatchId IN (SELECT UserBatchId FROM call_Sample WHERE CallId = %s) " +
				" AND a.State != %s", tableName, visitId, 1);
		return database.queryDoubleSimple(sql);
	}

	/**
	 * The range is the current calendar year, from its first day to its end, computed from the
	 * current time. Example: personId 5 gives an INNER JOIN to smp_PersonBatch and WHERE
	 * pb.PersonId = 5 AND the OperationTimeNUM range AND a.State != 1; personId 0 gives only the
	 * range and state conditions.
	 */
	public double sumAmountByPeriod(Date date, int personId) {
		Date firstDate = DateUtils.firstDayOfYear(new Date());
		Date lastDate = DateUtils.endOfYear(new Date());
		List<String> join = new ArrayList<>();
		List<String> where = new ArrayList<>();

		if (personId != 0) {
			join.add("INNER JOIN smp_PersonBatch pb ON pb.UserBatchId = a.UserBatchId");
			where.add(String.format("pb.PersonId = %s", personId));
		}

		where.add(String.format("a.OperationTimeNUM >= %s AND a.OperationTimeNUM <= %s AND a.State != %s",
			TextUtil.toDateKey(firstDate), TextUtil.toDateKey(lastDate), 1));

		String sql = String.format(
			" SELECT SUM(a.Amount) " +
				" FROM %s a " +
				" %s " +
				" %s", tableName,
			(join.size() > 0) ? TextUtils.join(" ", join) : "",
			String.format(" WHERE %s", TextUtils.join(" AND ", where)));
		return database.queryDoubleSimple(sql);
	}

	/**
	 * The statement is compiled on first use and kept, so many rows share one compile;
	 * clearBindings drops the previous item's values first. Returns the new row id from
	 * executeInsert, or -1 on failure. After closeInsertStatement the next call compiles again.
	 */
	public long insert(VisitReport item) {
		if (insertStatement == null) {
			String sql = "INSERT INTO "+tableName+" (BatchUserId,BatchId,Quantity,Balance,OperationBatchUserId,OperationTime,UserId,RegTime,ModiTime,State,StateUser,ServerTime,Price,Amount,UserBatchId) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			insertStatement = database.getDatabase().compileStatement(sql);
		}

		insertStatement.clearBindings();
		bindInsertStatement(insertStatement, item);
		return insertStatement.executeInsert();
	}

	public void closeInsertStatement() {
		if (insertStatement != null) {
			insertStatement.close();
			insertStatement = null;
		}
	}

	/**
	 * Compiled once and kept, like insert; the key bound at position 15 selects the row, and the
	 * return is the number of rows changed.
	 */
	public int update(VisitReport item) {
		if (updateStatement == null) {
			String sql = "UPDATE " + tableName
				+ " SET BatchUserId=?,BatchId=?,Quantity=?,Balance=?,OperationBatchUserId=?,OperationTime=?,UserId=?,RegTime=?,ModiTime=?,State=?,StateUser=?,ServerTime=?,Price=?,Amount=?"
				+ " WHERE UserBatchId=?";
			updateStatement = database.getDatabase().compileStatement(sql);
		}

		updateStatement.clearBindings();
		bindUpdateStatement(updateStatement, item);
		return updateStatement.executeUpdateDelete();
	}

	public void closeUpdateStatement() {
		if (updateStatement != null) {
			updateStatement.close();
			updateStatement = null;
		}
	}

	/**
	 * Each set VisitCounter field becomes an equality on one column. Most fields count as set when
	 * positive, lastIndex when zero or more so State 0 can be filtered, and visitCount when
	 * nonzero. Example: doneCount 7 and lastIndex 0 give a.BatchUserId = 7 and a.State = 0. The
	 * list then goes to the inherited buildWhere(counter, where); a null counter gives an empty
	 * string, so query adds no WHERE.
	 */
	public String buildWhere(VisitCounter counter) {
		String result = "";
		if (counter != null) {
			ArrayList<String> where = new ArrayList<>();
			if (counter.doneCount > 0) {
				where.add(String.format("a.BatchUserId = %d", counter.doneCount));
			}
			if (counter.skippedCount > 0) {
				where.add(String.format("a.BatchId = %d", counter.skippedCount));
			}
			if (counter.retryCount > 0) {
				where.add(String.format("a.OperationBatchUserId = %d", counter.retryCount));
			}
			if (counter.errorCount > 0) {
				where.add(String.format("a.UserId = %d", counter.errorCount));
			}
			if (counter.lastIndex >= 0) {
				where.add(String.format("a.State = %d", counter.lastIndex));
			}
			if (counter.maxCount > 0) {
				where.add(String.format("a.StateUser = %d", counter.maxCount));
			}
			// visitCount filters on the UserBatchId key, which findById relies on.
			if (counter.visitCount != 0) {
				where.add(String.format("a.UserBatchId = %d", counter.visitCount));
			}
			result = buildWhere(counter, where);
		}
		return result;
	}

	/**
	 * Deletes the row by UserBatchId, then only the status and task already attached to the item,
	 * so relations that were never loaded onto it stay in the database.
	 */
	public int delete(VisitReport item) {
		int deleted = database.getDatabase().delete(tableName, "UserBatchId = ?",
			new String[]{String.valueOf(item.sequence)});
		deleteRelations(item);
		return deleted;
	}

	/**
	 * Mutates the caller's item. State 1 is what the sums and deleteForCall exclude with "State !=
	 * 1".
	 */
	public int cancel(VisitReport item) {
		item.total = 1;
		item.photoCount = 1;
		// The whole row is rewritten from the item, so its other fields are stored again and
		// ModiTime becomes now, unless their columns are in ignoredColumns.
		ContentValues cv = toContentValues(item, false);
		int count = database.getDatabase().update(tableName, cv, "UserBatchId = ?",
			new String[]{String.valueOf(item.sequence)});
		deleteRelations(item);
		return count;
	}

	public void deleteRelations(VisitReport item) {
		if (item.status != null) {
			item.status.delete(database);
		}
		if (item.task != null) {
			item.task.delete(database);
		}
	}

	/**
	 * Loads all non-cancelled rows of the call, with relations, and deletes each one.
	 */
	public void deleteForCall(int visitId) {
		// With rowCount 1, the fillList run inside query loads each item's status and task, so the
		// items deleted below carry their relations.
		rowCount = 1;
		VisitCounter counter = new VisitCounter();
		// The same call filter as sumAmountByCall, handed to the inherited where builder through
		// the counter's subtitle.
		counter.subtitle = String.format("a.UserBatchId IN (SELECT UserBatchId FROM call_Sample WHERE CallId = %s) AND a.State != %s",
			visitId, 1);
		VisitReportList data = query(counter, null);
		for (VisitReport i : data) {
			i.delete(database);
		}
	}

	public VisitReportList find(VisitCounter counter) {
		return query(counter, defaultOrder);
	}

	/**
	 * customSelect is set in the constructor, so the bare SELECT is only a fallback. With a null or
	 * empty orderBy the row order is unspecified.
	 */
	public VisitReportList query(VisitCounter counter, String orderBy) {
		VisitReportList result = new VisitReportList();

		String select = !TextUtil.isEmpty(customSelect)
			? customSelect
			: String.format("SELECT a.* FROM %s a", tableName);
		String where = buildWhere(counter);
		String order = !TextUtil.isEmpty(orderBy) ? orderBy : null;

		// Example: where text a.State = 0 and orderBy a.OperationTime yield customSelect followed
		// by WHERE a.State = 0 ORDER BY a.OperationTime; empty parts add nothing.
		String sql = String.format("%s%s%s",
			select,
			!TextUtil.isEmpty(where) ? String.format(" WHERE %s", where) : "",
			!TextUtil.isEmpty(order) ? String.format(" ORDER BY %s", order) : "");

		fillList(result, sql);
		return result;
	}

	/**
	 * visitId is a UserBatchId, since visitCount maps to a.UserBatchId. Several rows can share it
	 * when the product has several pr_ProductFileData rows; only the first is returned, with no
	 * ORDER BY deciding which. Returns null when none match.
	 */
	public VisitReport findById(int visitId) {
		VisitReport result = null;
		VisitCounter counter = new VisitCounter();
		counter.visitCount = visitId;
		VisitReportList list = query(counter, null);
		if (list.size() > 0) {
			result = list.get(0);
		}
		return result;
	}

	/**
	 * Returns null when nothing matches; the query has no order, so with several matches the
	 * database decides which row comes first.
	 */
	public VisitReport findFirst(VisitCounter counter) {
		VisitReportList list = query(counter, null);
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * The cursor is closed in the finally block even when fromCursor throws. Relations are
	 * attached only after it is closed, so their lookups run with this cursor already released.
	 */
	public void fillList(VisitReportList result, String sql) {
		Cursor cursor = rawQuery(sql);
		try {

			// getCount guards the empty result, which leaves the list empty.
			if ((cursor.getCount() > 0) && cursor.moveToFirst()) {
				do {
					result.add(fromCursor(cursor));
				} while (cursor.moveToNext());
			}

		} finally {
			cursor.close();
		}

		attachRelations(result);
	}

	/**
	 * Items not yet synced get StateUser 1 before writing, overriding photoCount. The row id from
	 * insert is narrowed to int, and relations are inserted only when that id is nonzero.
	 */
	public int insertRow(VisitReport item) {
		if (!item.synced) {
			item.photoCount = 1;
		}
		ContentValues cv = toContentValues(item, true);
		int sequence = (int) database.getDatabase().insert(tableName, null, cv);
		if (sequence != 0) {
			saveRelations(item);
		}
		return sequence;
	}

	/**
	 * Inserts status before task; a null relation is skipped.
	 */
	public void saveRelations(VisitReport item) {
		if (item.status != null) {
			item.status.insert(database);
		}
		if (item.task != null) {
			item.task.insert(database);
		}
	}

}
