/*
 * Reads and writes rows of the ccom_Multimedia table, mapping each row onto an Invoice and taking
 * search criteria from an Item. Queries from findByFilter and findForUser join
 * ccom_MultimediaFileData twice, once for the file row with Master = 0 and once for Master = 1, so
 * each result row also carries Extension, MasterFileDataId and MasterExtension. Every query ends
 * in fillList, which converts rows with readFromCursor, drops those it rejects, then hands the
 * list to attachFileData to load file-data lines through MultimediaFileDataDao. Insert and update
 * each compile one statement on first use and keep it in an inherited field until the matching
 * close method is called.
 */
package sk.alsato.tanzanit.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.CursorUtil;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model3.Invoice;
import sk.alsato.tanzanit.model3.InvoiceList;
import sk.alsato.tanzanit.model.multimedia.Item;
import sk.alsato.tanzanit.model3.Shipment;
import sk.alsato.tanzanit.model3.Tag;

public class MultimediaDao extends TableDao {

	public MultimediaDao() {
		this(null);
	}

	/**
	 * Sets the database (the no-argument constructor passes null), the table name, the joined
	 * select used by findByFilter and a default order by name.
	 */
	public MultimediaDao(TanzanitDatabase db) {
		super.setDatabase(db);
		tableName = "ccom_Multimedia";

		// Both joins are LEFT OUTER, so a multimedia row with no file data still appears, with
		// null Extension and MasterFileDataId. If several file rows share one MultimediaId and
		// Master value, the join returns one result row per match.
		customSelect = String.format("SELECT a.*, "
				+ "      mfd1.Extension, "
				+ "      mfd2.FileDataId AS MasterFileDataId, mfd2.Extension AS MasterExtension "
				+ " FROM %s a "
				+ " LEFT OUTER JOIN ccom_MultimediaFileData mfd1 ON mfd1.MultimediaId = a.MultimediaId AND mfd1.Master = 0 "
				+ " LEFT OUTER JOIN ccom_MultimediaFileData mfd2 ON mfd2.MultimediaId = a.MultimediaId AND mfd2.Master = 1 ", "ccom_Multimedia");

		defaultOrder = "a.Name";

	}

	/**
	 * Runs only when the inherited rowCount equals 1. In that case it issues one file-data query
	 * per invoice and replaces invoice.lines with the result.
	 */
	public void attachFileData(InvoiceList invoices) {
		if (super.rowCount == 1) {
			MultimediaFileDataDao fileDataDao = new MultimediaFileDataDao();
			for (Invoice invoice : invoices) {
				Shipment filter = new Shipment();
				// readFromCursor stores MultimediaId in number, so the invoice number is the key
				// that links it to its file rows.
				filter.multimediaId = invoice.number;

				invoice.lines = fileDataDao.findAll(filter);
			}
		}

	}

	/**
	 * The seven parameters follow the column order in the SQL, and bindInsert fills them in the
	 * same order. Returns the value of executeInsert, which is the new row id, or -1 if the insert
	 * fails.
	 */
	public long insertMultimedia(Invoice multimedia) {
		if (insertStatement == null) {
			String sql = "INSERT INTO " + tableName
					+ " (Name,RegTime,ModiTime,State,ServerTime,NameASCII,MultimediaId) VALUES (?,?,?,?,?,?,?)";
			insertStatement = database.getDatabase().compileStatement(sql);
		}
		// Clearing first means no value from the previous row can be left in a slot that this row
		// binds as null.
		insertStatement.clearBindings();
		bindInsert(insertStatement, multimedia);
		return insertStatement.executeInsert();
	}

	public void closeInsertStatement() {
		if (insertStatement != null) {
			insertStatement.close();
		}
	}

	/**
	 * Positions 1 to 6 feed the SET list and position 7 feeds the WHERE, so MultimediaId selects
	 * the row and is never changed. Returns the number of rows affected, which is 0 when no row
	 * has that id.
	 */
	public int updateMultimedia(Invoice multimedia) {
		if (updateStatement == null) {
			String sql = "UPDATE " + tableName
					+ " SET Name=?,RegTime=?,ModiTime=?,State=?,ServerTime=?,NameASCII=? " + "WHERE MultimediaId=?";
			updateStatement = database.getDatabase().compileStatement(sql);
		}
		updateStatement.clearBindings();
		bindUpdate(updateStatement, multimedia);
		return updateStatement.executeUpdateDelete();
	}

	public void closeUpdateStatement() {
		if (updateStatement != null) {
			updateStatement.close();
		}
	}

	/**
	 * A null filter gives an empty string, and findByFilter then adds no WHERE. Each field that is
	 * set adds one condition, and buildWhere combines the list. Example: a name whose stripped
	 * form is o'neil, rank 0 and kind 0 gives the conditions a.NameASCII LIKE '%o''neil%' and
	 * a.State = 0.
	 */
	public String buildWhereClause(Item objFilter) {
		String filter = "";

		if (objFilter != null) {
			ArrayList<String> conditions = new ArrayList<String>();

			if (!TextUtil.isEmpty(objFilter.name)) {
				String asciiName = TextUtil.stripAccentsLower(objFilter.name);
				// quotes are doubled so the name stays inside the SQL literal
				if (asciiName != null) {
					asciiName = asciiName.replace("'", "''");
				}
				// In String.format, %% produces a literal %, so the pattern matches the name
				// anywhere inside NameASCII.
				conditions.add(String.format("a.NameASCII LIKE '%%%s%%'", asciiName));
			}

			// Only a negative rank skips the State filter; a rank of 0 adds State = 0.
			if (objFilter.rank >= 0) {
				conditions.add(String.format("a.State = %d", objFilter.rank));
			}

			if (objFilter.kind > 0) {
				conditions.add(String.format("a.MultimediaId = %d", objFilter.kind));
			}

			filter = buildWhere(objFilter, conditions);
		}

		return filter;
	}

	/**
	 * Uses customSelect when it is set, otherwise a plain select. WHERE and ORDER BY are appended
	 * only when their text is non-empty. defaultOrder is not applied here, so a null sortOrder
	 * leaves the rows in whatever order SQLite returns them.
	 */
	public InvoiceList findByFilter(Item objFilter, String sortOrder) {
		String query = !TextUtil.isEmpty(customSelect) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);

		String whereClause = buildWhereClause(objFilter);

		if (TextUtil.isEmpty(sortOrder)) {
			sortOrder = null;
		}

		query = String.format("%s%s%s", query, !TextUtil.isEmpty(whereClause) ? String.format(" WHERE %s", whereClause) : "",
				!TextUtil.isEmpty(sortOrder) ? String.format(" ORDER BY %s", sortOrder) : "");

		InvoiceList list = new InvoiceList();
		fillList(list, query);

		return list;
	}

	/**
	 * The id travels in kind, which buildWhereClause turns into a MultimediaId condition. An id of
	 * 0 or less adds no such condition, so the first row that matches the rest of the filter comes
	 * back.
	 */
	public Invoice findById(int multimediaId) {
		Item objFilter = new Item();
		objFilter.kind = multimediaId;
		Invoice multimedia = findFirst(objFilter);

		return multimedia;
	}

	/**
	 * Passes no sort order, so "first" means first in SQLite's own order. Returns null when
	 * nothing matches or every row was rejected.
	 */
	public Invoice findFirst(Item objFilter) {
		ArrayList<Invoice> list = findByFilter(objFilter, null);

		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * Rows for which readFromCursor returns null are skipped. The cursor is closed in finally even
	 * if reading throws, and attachFileData runs only after it is closed, so its own queries never
	 * overlap this cursor.
	 */
	public void fillList(InvoiceList list, String query) {
		Cursor cursor = rawQuery(query);
		try {
			if ((cursor.getCount() > 0) && cursor.moveToFirst()) {
				do {
					Invoice invoice = readFromCursor(cursor);
					if (invoice != null) {
						list.add(invoice);
					}
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		attachFileData(list);
	}

	/**
	 * Binds Name, RegTime, ModiTime, State, ServerTime, NameASCII and MultimediaId in that order.
	 * An empty customer makes both Name and NameASCII NULL. Dates are written as text in
	 * yyyy-MM-dd'T'HH:mm:ss with no time zone.
	 */
	public void bindInsert(SQLiteStatement stmt, Invoice orow) {

		if (TextUtil.isEmpty(orow.customer)) {
			stmt.bindNull(1);
		} else {
			stmt.bindString(1, orow.customer);
		}

		stmt.bindString(2, TextUtil.formatDate(orow.issued, "yyyy-MM-dd'T'HH:mm:ss", ""));
		// ModiTime is taken from the device clock at bind time, not from the object.
		Calendar now = Calendar.getInstance();
		stmt.bindString(3, TextUtil.formatDate(now.getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindLong(4, orow.status);
		stmt.bindString(5, TextUtil.formatDate(orow.due, "yyyy-MM-dd'T'HH:mm:ss", ""));

		if (TextUtil.isEmpty(orow.customer)) {
			stmt.bindNull(6);
		} else {
			// Stores the accent-stripped lower-case name so that the LIKE filters in
			// buildWhereClause and findForUser, which strip their input the same way, can match
			// it.
			stmt.bindString(6, TextUtil.stripAccentsLower(orow.customer));
		}

		stmt.bindLong(7, orow.number);
	}

	/**
	 * Binds exactly as bindInsert does, so position 7, the MultimediaId, lines up with the WHERE
	 * of the update SQL.
	 */
	public void bindUpdate(SQLiteStatement stmt, Invoice orow) {
		if (TextUtil.isEmpty(orow.customer)) {
			stmt.bindNull(1);
		} else {
			stmt.bindString(1, orow.customer);
		}
		stmt.bindString(2, TextUtil.formatDate(orow.issued, "yyyy-MM-dd'T'HH:mm:ss", ""));
		Calendar now = Calendar.getInstance();
		stmt.bindString(3, TextUtil.formatDate(now.getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindLong(4, orow.status);
		stmt.bindString(5, TextUtil.formatDate(orow.due, "yyyy-MM-dd'T'HH:mm:ss", ""));

		if (TextUtil.isEmpty(orow.customer)) {
			stmt.bindNull(6);
		} else {
			stmt.bindString(6, TextUtil.stripAccentsLower(orow.customer));
		}

		stmt.bindLong(7, orow.number);
	}

	/**
	 * Every column is optional: one that is missing from the cursor or NULL leaves the field at
	 * its default. Extension comes from the Master = 0 join. Returns null when isPayable is false,
	 * and fillList then drops the row.
	 */
	public Invoice readFromCursor(Cursor cursor) {
		Invoice orow = new Invoice();

		int index = cursor.getColumnIndex("Name");
		if ((index > -1) && (!cursor.isNull(index))) {
			orow.customer = cursor.getString(index);
		}

		index = cursor.getColumnIndex("RegTime");
		if ((index > -1) && (!cursor.isNull(index))) {
			orow.issued = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
		}

		index = cursor.getColumnIndex("ModiTime");
		if ((index > -1) && (!cursor.isNull(index))) {
			TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
		}

		index = cursor.getColumnIndex("State");
		if ((index > -1) && (!cursor.isNull(index))) {
			orow.status = cursor.getInt(index);
		}

		index = cursor.getColumnIndex("ServerTime");
		if ((index > -1) && (!cursor.isNull(index))) {
			orow.due = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
		}

		index = cursor.getColumnIndex("MultimediaId");
		if ((index > -1) && (!cursor.isNull(index))) {
			orow.number = cursor.getInt(index);
		}

		index = cursor.getColumnIndex("Extension");
		if ((index > -1) && (!cursor.isNull(index))) {
			orow.note = cursor.getString(index);
		}

		// These aliases exist only in the joined selects; they default to 0 and "" when there is
		// no master file row or the query did not join.
		orow.total = CursorUtil.getIntOrDefault(cursor, "MasterFileDataId", 0);
		orow.currency = CursorUtil.getStringOrDefault(cursor, "MasterExtension", "");

		return orow.isPayable() ? orow : null;
	}

	/**
	 * Builds its own joined query rather than using customSelect. It keeps multimedia with State
	 * 0, optionally filtered by name, that is either linked through sl_Multimedia to a sale line
	 * of a position the user belongs to, or does not appear in sl_Multimedia at all.
	 * userInfo.weight is placed in the query as the user id, and the results are sorted by name.
	 */
	public InvoiceList findForUser(Tag userInfo) {
		ArrayList<String> columns = new ArrayList<String>();
		ArrayList<String> conditions = new ArrayList<String>();

		if (!TextUtil.isEmpty(userInfo.text)) {
			String asciiName = TextUtil.stripAccentsLower(userInfo.text);
			// quotes are doubled so the name stays inside the SQL literal
			if (asciiName != null) {
				asciiName = asciiName.replace("'", "''");
			}
			conditions.add(String.format("a.NameASCII LIKE '%%%s%%'", asciiName));
		}

		// Added unconditionally, so the list given to buildWhere always has at least this
		// condition before the query appends its AND clause.
		conditions.add(String.format("a.State = %s", 0));
		String filter = buildWhere(userInfo, conditions);

		String query = String.format("SELECT a.*, "
				+ "   mfd1.Extension, "
				+ "   mfd2.FileDataId AS MasterFileDataId, mfd2.Extension AS MasterExtension "
				+ " FROM ccom_Multimedia a "
				+ " LEFT OUTER JOIN ccom_MultimediaFileData mfd1 ON mfd1.MultimediaId = a.MultimediaId AND mfd1.Master = 0 "
				+ " LEFT OUTER JOIN ccom_MultimediaFileData mfd2 ON mfd2.MultimediaId = a.MultimediaId AND mfd2.Master = 1 " + " %s "
				+ " %s "
				+ "   AND (a.MultimediaId IN ( "
				+ "                           SELECT m.MultimediaId "
				+ "                             FROM ( "
				+ "                                   SELECT p.SaleLineId "
				+ "                                     FROM sl_Position p "
				+ "                                     INNER JOIN sl_PositionUser pu ON pu.PositionId = p.PositionId "
				+ "                                     WHERE pu.UserId = %s "
				+ "                                  ) p "
				+ "                             INNER JOIN sl_Multimedia m ON m.SaleLineId = p.SaleLineId "
				+ "                          ) "
				+ "        OR NOT EXISTS (SELECT 1 FROM sl_Multimedia sm WHERE sm.MultimediaId = a.MultimediaId))"
				+ "  ORDER BY a.Name ", TextUtils.join(" ", columns), !TextUtil.isEmpty(filter) ? String.format(" WHERE %s", filter) : "",
				userInfo.weight);

		// Goes through fillList, so isPayable filtering and attachFileData apply here as in
		// findByFilter.
		InvoiceList invoices = new InvoiceList();
		fillList(invoices, query);

		return invoices;
	}
}
