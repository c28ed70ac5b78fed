/*
 * Reads and writes rows of the ccom_MultimediaFileData table, mapping each row onto an Order and
 * taking search criteria from a Shipment. The columns map as RowId to number, Position to weight,
 * RegTime to ordered, Extension to label, ServerTime to shipped, Master to lineId, MultimediaId to
 * quantity and FileDataId to priority. findAll, findAllOrdered and findFirst all build a select
 * through buildWhereClause and pass it to fillList, which converts rows with readFromCursor and
 * then calls the onLoaded hook. Insert and update keep one compiled statement each, and the close
 * methods release it and reset the field so the next call compiles a new one.
 */
package sk.alsato.tanzanit.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model3.Order;
import sk.alsato.tanzanit.model3.OrderList;
import sk.alsato.tanzanit.model3.Shipment;

public class MultimediaFileDataDao extends TableDao {

	public MultimediaFileDataDao() {
		this(null);
	}

	/**
	 * Sets no customSelect, and sorts by rowId by default.
	 */
	public MultimediaFileDataDao(TanzanitDatabase db) {
		super.setDatabase(db);
		tableName = "ccom_MultimediaFileData";

		defaultOrder = "a.rowId";
	}

	/**
	 * Called by fillList once the cursor is closed. It does nothing here; a subclass can override
	 * it to post-process the loaded list.
	 */
	public void onLoaded(OrderList list) {
	}

	/**
	 * The nine parameters follow the column list, and bindInsert fills them in that order.
	 */
	public long insertFileData(Order orderLine) {
		if (insertStatement == null) {
			String sql = "INSERT INTO " + tableName
					+ " (RowId,Position,RegTime,ModiTime,Extension,ServerTime,Master,MultimediaId,FileDataId) VALUES (?,?,?,?,?,?,?,?,?)";
			insertStatement = database.getDatabase().compileStatement(sql);
		}
		insertStatement.clearBindings();
		bindInsert(insertStatement, orderLine);
		return insertStatement.executeInsert();
	}

	public void closeInsertStatement() {
		if (insertStatement != null) {
			insertStatement.close();
			// Resetting to null makes the next insertFileData compile a new statement instead of
			// using the closed one.
			insertStatement = null;
		}
	}

	/**
	 * Positions 1 to 7 feed the SET list and positions 8 and 9 feed the WHERE, so the pair of
	 * MultimediaId and FileDataId identifies the row and is never changed.
	 */
	public int updateFileData(Order orderLine) {
		if (updateStatement == null) {
			String sql = "UPDATE " + tableName
					+ " SET RowId=?,Position=?,RegTime=?,ModiTime=?,Extension=?,ServerTime=?, Master=? WHERE MultimediaId=? AND FileDataId=?";
			updateStatement = database.getDatabase().compileStatement(sql);
		}
		updateStatement.clearBindings();
		bindUpdate(updateStatement, orderLine);
		return updateStatement.executeUpdateDelete();
	}

	public void closeUpdateStatement() {
		if (updateStatement != null) {
			updateStatement.close();
			updateStatement = null;
		}
	}

	/**
	 * A null filter gives an empty string. rowId, position, multimediaId and master add a
	 * condition only when they are positive. Example: a filter with only multimediaId = 12 yields
	 * the condition a.MultimediaId = 12.
	 */
	public String buildWhereClause(Shipment orderFilter) {
		String filter = "";

		if (orderFilter != null) {
			ArrayList<String> conditions = new ArrayList<String>();

			if (orderFilter.rowId > 0) {
				conditions.add(String.format("a.RowId = %d", orderFilter.rowId));
			}

			if (orderFilter.position > 0) {
				conditions.add(String.format("a.Position = %d", orderFilter.position));
			}

			if (orderFilter.multimediaId > 0) {
				conditions.add(String.format("a.MultimediaId = %d", orderFilter.multimediaId));
			}

			// Unlike the other fields, any non-zero value filters here, so negative FileDataIds
			// can also be matched.
			if (orderFilter.fileDataId != 0) {
				conditions.add(String.format("a.FileDataId = %d", orderFilter.fileDataId));
			}

			if (orderFilter.master > 0) {
				conditions.add(String.format("a.Master = %d", orderFilter.master));
			}

			filter = buildWhere(orderFilter, conditions);
		}

		return filter;
	}

	/**
	 * Applies defaultOrder, so rows come back ordered by rowId.
	 */
	public OrderList findAll(Shipment orderFilter) {
		return findAllOrdered(orderFilter, defaultOrder);
	}

	public OrderList findAllOrdered(Shipment orderFilter, String sortOrder) {
		String query = !TextUtil.isEmpty(customSelect) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);

		String whereClause = buildWhereClause(orderFilter);

		if (TextUtil.isEmpty(sortOrder)) {
			sortOrder = null;
		}

		query = String.format("%s%s%s", query, !TextUtil.isEmpty(whereClause) ? String.format(" WHERE %s", whereClause) : "",
				!TextUtil.isEmpty(sortOrder) ? String.format(" ORDER BY %s", sortOrder) : "");

		OrderList orderLines = new OrderList();
		fillList(orderLines, query);
		return orderLines;
	}

	/**
	 * Passes no sort order, so "first" is whatever row SQLite returns first. Returns null when
	 * nothing matches.
	 */
	public Order findFirst(Shipment orderFilter) {
		ArrayList<Order> list = findAllOrdered(orderFilter, null);
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * Rows for which readFromCursor returns null are skipped. The cursor is closed in finally
	 * before onLoaded runs.
	 */
	public void fillList(OrderList list, String query) {
		Cursor cursor = rawQuery(query);
		try {
			if ((cursor.getCount() > 0) && cursor.moveToFirst()) {
				do {
					Order orline = readFromCursor(cursor);
					if (orline != null) {
						list.add(orline);
					}
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		onLoaded(list);
	}

	/**
	 * ModiTime at position 4 is the current device time, not a field of the order. An empty label
	 * binds NULL for Extension.
	 */
	public void bindInsert(SQLiteStatement stmt, Order orow) {
		stmt.bindLong(1, orow.number);
		stmt.bindLong(2, orow.weight);
		stmt.bindString(3, TextUtil.formatDate(orow.ordered, "yyyy-MM-dd'T'HH:mm:ss", ""));

		Calendar now = Calendar.getInstance();
		stmt.bindString(4, TextUtil.formatDate(now.getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));

		if (TextUtil.isEmpty(orow.label)) {
			stmt.bindNull(5);
		} else {
			stmt.bindString(5, orow.label);
		}

		stmt.bindString(6, TextUtil.formatDate(orow.shipped, "yyyy-MM-dd'T'HH:mm:ss", ""));

		// Master, MultimediaId and FileDataId come from lineId, quantity and priority; bindUpdate
		// relies on the same order for its WHERE.
		stmt.bindLong(7, orow.lineId);
		stmt.bindLong(8, orow.quantity);
		stmt.bindLong(9, orow.priority);
	}

	/**
	 * Identical to bindInsert, so the same Order can be inserted or updated without changing how
	 * its fields are laid out.
	 */
	public void bindUpdate(SQLiteStatement stmt, Order orow) {
		stmt.bindLong(1, orow.number);
		stmt.bindLong(2, orow.weight);
		stmt.bindString(3, TextUtil.formatDate(orow.ordered, "yyyy-MM-dd'T'HH:mm:ss", ""));
		Calendar now = Calendar.getInstance();
		stmt.bindString(4, TextUtil.formatDate(now.getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));

		if (TextUtil.isEmpty(orow.label)) {
			stmt.bindNull(5);
		} else {
			stmt.bindString(5, orow.label);
		}

		stmt.bindString(6, TextUtil.formatDate(orow.shipped, "yyyy-MM-dd'T'HH:mm:ss", ""));

		stmt.bindLong(7, orow.lineId);
		stmt.bindLong(8, orow.quantity);
		stmt.bindLong(9, orow.priority);
	}

	/**
	 * Reverses the binding map; a missing or NULL column leaves the field at its default. Returns
	 * null when isOpen is false, and fillList drops the row.
	 */
	public Order readFromCursor(Cursor cursor) {
		Order orow = new Order();

		int index = cursor.getColumnIndex("RowId");
		if ((index > -1) && (!cursor.isNull(index))) {
			orow.number = cursor.getInt(index);
		}

		index = cursor.getColumnIndex("Position");
		if ((index > -1) && (!cursor.isNull(index))) {
			orow.weight = cursor.getInt(index);
		}

		index = cursor.getColumnIndex("RegTime");
		if ((index > -1) && (!cursor.isNull(index))) {
			orow.ordered = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
		}

		index = cursor.getColumnIndex("ModiTime");
		if ((index > -1) && (!cursor.isNull(index))) {
			TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
		}

		index = cursor.getColumnIndex("Extension");
		if ((index > -1) && (!cursor.isNull(index))) {
			orow.label = cursor.getString(index);
		}

		index = cursor.getColumnIndex("ServerTime");
		if ((index > -1) && (!cursor.isNull(index))) {
			orow.shipped = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
		}

		index = cursor.getColumnIndex("MultimediaId");
		if ((index > -1) && (!cursor.isNull(index))) {
			orow.quantity = cursor.getInt(index);
		}

		index = cursor.getColumnIndex("FileDataId");
		if ((index > -1) && (!cursor.isNull(index))) {
			orow.priority = cursor.getInt(index);
		}

		index = cursor.getColumnIndex("Master");
		if ((index > -1) && (!cursor.isNull(index))) {
			orow.lineId = cursor.getInt(index);
		}

		return orow.isOpen() ? orow : null;
	}

}
