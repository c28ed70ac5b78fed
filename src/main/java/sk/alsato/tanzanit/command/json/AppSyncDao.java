/*
 * Maintains the usr_AppSync table, which keeps a row count, a sync state and timestamps for each
 * type and name, using Shipment objects as rows and ShipmentItem objects as filters. Reads use a
 * custom SELECT that left-joins com_DbTable to add a SyncName description, build a WHERE clause
 * from the filter and map each cursor row through readRow. saveSync ties the parts together: it
 * looks up the existing record with findOne, then writes through insertSync or updateSync, both of
 * which build their column values with toValues.
 */
package sk.alsato.tanzanit.command.json;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model6.Shipment;
import sk.alsato.tanzanit.model6.ShipmentItem;
import sk.alsato.tanzanit.model6.ShipmentList;

public class AppSyncDao extends TableDao
{
	public AppSyncDao() {
		this((TanzanitDatabase)null);
	}

	public AppSyncDao(TanzanitDatabase dtzdb) {
		super();

		setDatabase(dtzdb);
		// The join matches com_DbTable.TableName to the sync Name; because it is a LEFT OUTER
		// JOIN, a sync with no table entry is still returned, with SyncName NULL.
		customSelect = "SELECT a.*, dbt.Description AS SyncName FROM usr_AppSync a LEFT OUTER JOIN com_DbTable dbt ON dbt.TableName = a.Name";

		tableName = "usr_AppSync";
		defaultOrder = "a.TypeId, a.AppSyncId";
	}


	// ==========================================================================
	//  zapise synchronizaciu - vlozi rekord alebo aktualizuje stary
	public int saveSync(int typeId, String name, int rows, int syncState)
	{
		// Holds the new row id after an insert but the count of updated rows after an update, so
		// its meaning depends on which branch ran.
		int nid = 0;
		boolean exist = false;

		// uz existuje?
		ShipmentItem filter = new ShipmentItem();
		// A typeId of 0 or less or an empty name drops that condition from the lookup.
		filter.unitCount = typeId;
		filter.code = name;
		Shipment prev = findOne(filter);
		exist = (prev != null);

		// zapisuj
		if (!exist) {
			prev = new Shipment();
			prev.trackingCode = name;
			prev.kind = typeId;
		}

		// zaporny pocet riadkov necha povodnu hodnotu
		if (rows >= 0) prev.packageCount = rows;
		// Sync time is set to now on every save; a negative rows value on a new record leaves
		// packageCount at the Shipment default.
		prev.shipDate = new java.util.Date();
		prev.state = syncState;
		prev.pickupDate = new java.util.Date();

		if (exist) {
			nid = updateSync(prev);
		} else {
			nid = insertSync(prev);
		}

		return nid;
	}


	// akceptuje viac filtrov
	public String buildWhereClause(ShipmentItem filter)
	{
		String sel = "";
		if (filter != null) {

			ArrayList<String> pwhere = new ArrayList<>();

			// doplnit podmienky
			if (filter.unitCount > 0) pwhere.add(String.format("a.TypeId = %d", filter.unitCount));
			// The name must match exactly, with single quotes doubled for the SQL literal.
			if (!TextUtil.isEmpty(filter.code)) pwhere.add(String.format("a.Name = '%s'", filter.code.replace("'", "''")));
			// Fields equal to 0 add no condition, so a CountRow or SyncState of 0 cannot be
			// searched for.
			if (filter.lineOrder > 0) pwhere.add(String.format("a.CountRow = %d", filter.lineOrder));
			if (filter.lineType > 0) pwhere.add(String.format("a.SyncState = %d", filter.lineType));
			if (filter.quantity > 0) pwhere.add(String.format("a.AppSyncId = %d", filter.quantity));

			sel = buildWhere(filter, pwhere);
		}
		return sel;
	}


	public ShipmentList find(ShipmentItem filter)
	{
		return query(filter, defaultOrder);
	}

	public ShipmentList query(ShipmentItem filter, String order)
	{
		// dotiahnut do detailu default select a order
		String ssql = TextUtil.isEmpty(customSelect) ? String.format("SELECT a.* FROM %s a", tableName) : customSelect;
		String where = buildWhereClause(filter);
		String orderby = order;
		if (TextUtil.isEmpty(orderby)) orderby = null;

		// With an empty where and a null order the SQL is just customSelect, which is what findOne
		// issues for an unrestricted filter.
		String sql = String.format("%s%s%s", ssql, TextUtil.isEmpty(where) ? "" : String.format(" WHERE %s", where), TextUtil.isEmpty(orderby) ? "" : String.format(" ORDER BY %s", orderby));

		ShipmentList res = new ShipmentList();
		fillList(res, sql);
		return res;
	}

	// najde len jeden podla specifikacie
	public Shipment findOne(ShipmentItem filter)
	{
		// No ORDER BY is passed, so when several rows match, SQLite decides which one comes first.
		ShipmentList lst = query(filter, null);
		return lst.size() > 0 ? lst.get(0) : null;
	}

	public void fillList(ShipmentList list, String selectsql)
	{
		Cursor dbc = rawQuery(selectsql);
		try {
			if (dbc.getCount() > 0) {
				if (dbc.moveToFirst()) {
					do {
						Shipment rw = readRow(dbc);
						list.add(rw);
					}
					while (dbc.moveToNext());
				}
			}
		}
		finally {
			// Closed in finally so the cursor is released even if readRow throws.
			dbc.close();
		}
	}


	// vlozi novy riadok
	public int insertSync(Shipment irow)
	{
		ContentValues items = toValues(irow, true);
		// SQLiteDatabase.insert returns -1 on failure; the long row id is narrowed to int here.
		int nid = (int)database.getDb().insert(tableName, null, items);

		return nid;
	}


	// Vytvorenie mnoziny hodnot vyselektovaneho riadku
	public ContentValues toValues(Shipment src, boolean insert)
	{
		String isodt = "yyyy-MM-dd'T'HH:mm:ss";

		// Assign values for each row.
		ContentValues items = new ContentValues();

		items.put("TypeId", src.kind);
		items.put("Name", src.trackingCode);
		items.put("CountRow", src.packageCount);
		items.put("SyncTime", TextUtil.formatDate(src.shipDate, isodt, ""));
		// RegTime and ServerTime fall back to the current time when the Shipment has no date;
		// ModiTime is always the current time.
		items.put("RegTime", TextUtil.formatDate(src.deliveryDate == null ? Calendar.getInstance().getTime() : src.deliveryDate, isodt, ""));
		items.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), isodt, ""));
		items.put("SyncState", src.state);
		items.put("ServerTime", TextUtil.formatDate(src.returnDate == null ? Calendar.getInstance().getTime() : src.returnDate, isodt, ""));

		// On insert AppSyncId is left out of the values.
		if (!insert) {
			// len pri update je kluc
			items.put("AppSyncId", src.sequence);
		}

		return items;
	}

	public Shipment readRow(Cursor dbc)
	{
		Shipment rw = new Shipment();
		int colidx;

		colidx = dbc.getColumnIndex("TypeId");
		if (colidx > -1 && !dbc.isNull(colidx)) rw.kind = dbc.getInt(colidx);
		colidx = dbc.getColumnIndex("Name");
		if (colidx > -1 && !dbc.isNull(colidx)) rw.trackingCode = dbc.getString(colidx);
		colidx = dbc.getColumnIndex("CountRow");
		if (colidx > -1 && !dbc.isNull(colidx)) rw.packageCount = dbc.getInt(colidx);
		colidx = dbc.getColumnIndex("SyncTime");
		if (colidx > -1 && !dbc.isNull(colidx)) rw.shipDate = TextUtil.parseDate(dbc.getString(colidx), "yyyy-MM-dd'T'HH:mm:ss");
		colidx = dbc.getColumnIndex("RegTime");
		if (colidx > -1 && !dbc.isNull(colidx)) rw.deliveryDate = TextUtil.parseDate(dbc.getString(colidx), "yyyy-MM-dd'T'HH:mm:ss");
		colidx = dbc.getColumnIndex("ModiTime");
		if (colidx > -1 && !dbc.isNull(colidx)) TextUtil.parseDate(dbc.getString(colidx), "yyyy-MM-dd'T'HH:mm:ss");
		colidx = dbc.getColumnIndex("SyncState");
		if (colidx > -1 && !dbc.isNull(colidx)) rw.state = dbc.getInt(colidx);
		colidx = dbc.getColumnIndex("ServerTime");
		if (colidx > -1 && !dbc.isNull(colidx)) rw.returnDate = TextUtil.parseDate(dbc.getString(colidx), "yyyy-MM-dd'T'HH:mm:ss");

		colidx = dbc.getColumnIndex("AppSyncId");
		if (colidx > -1 && !dbc.isNull(colidx)) rw.sequence = dbc.getInt(colidx);

		colidx = dbc.getColumnIndex("SyncName");
		// SyncName exists only when the customSelect join is used, and ends up in note.
		if (colidx > -1 && !dbc.isNull(colidx)) rw.note = dbc.getString(colidx);

		// A row that fails isValid comes back as null.
		if (!rw.isValid()) rw = null;

		return rw;
	}

	// modifikuje existujuci riadok
	public int updateSync(Shipment irow)
	{
		ContentValues items = toValues(irow, false);

		// where podla identity
		String[] args = new String[1];
		args[0] = String.valueOf(irow.sequence);

		// The row is chosen by AppSyncId taken from sequence; returns the number of rows changed,
		// 0 if no row has that id.
		return database.getDb().update(tableName, items, "AppSyncId = ?", args);
	}

}
