/*
 * Reads and writes rule rows in the usr_AppRule table on top of the shared TableDao plumbing.
 * Writes go through two SQLiteStatement objects that are compiled on first use and reused until
 * the matching close method runs, with bindInsert and bindUpdate filling all fourteen parameters.
 * Reads build a SELECT from a Warehouse filter whose fields are mapped onto rule columns, run it,
 * and turn each cursor row into an AppRule through readRow. findFirstRule layers a client-specific
 * lookup over a fallback query that has no client condition.
 */
package sk.alsato.tanzanit.command.json;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model6.AppRule;
import sk.alsato.tanzanit.model6.ItemSummaryList;
import sk.alsato.tanzanit.model6.Warehouse;
import sk.alsato.tanzanit.prefs.AppPrefs;

public class AppRuleDao extends TableDao
{
	public AppRuleDao() {
		this((TanzanitDatabase)null);
	}

	public AppRuleDao(TanzanitDatabase dtzDb)
	{
		setDatabase(dtzDb);
		tableName = "usr_AppRule";
	}

	/**
	 * Hook that fillList runs with the filled list after the cursor is closed; it does nothing
	 * here.
	 */
	public void onLoaded(ItemSummaryList list)
	{

	}

	// vlozi novy riadok
	public long insertRule(AppRule irow)
	{
		// The compiled statement is kept in insertStatement and reused across calls; it is
		// compiled again only after closeInsertStatement has set it back to null.
		if (insertStatement == null) {
			String sql = "INSERT INTO " + tableName + " (TypeId,ClientId,Name,PartTypeId,PartId,ValueInt,ValueNumeric,ValueChar,ValueDateTime,RegTime,ModiTime,State,ServerTime,AppRuleId) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			insertStatement = database.getDb().compileStatement(sql);
		}
		// Clearing first ensures no value bound for the previous row remains on the reused
		// statement.
		insertStatement.clearBindings();
		bindInsert(insertStatement, irow);

		// Returns the rowid SQLite assigns, or -1 if the insert fails.
		return insertStatement.executeInsert();
	}

	/**
	 * Call this when a batch of inserts is done to release the compiled statement; the next
	 * insertRule compiles a fresh one.
	 */
	public void closeInsertStatement()
	{
		if (insertStatement != null) insertStatement.close();
		insertStatement = null;
	}

	// modifikuje existujuci riadok
	public int updateRule(AppRule irow)
	{
		// Same lazy compile-and-reuse pattern as insertRule, released by closeUpdateStatement.
		if (updateStatement == null) {
			String sql = "UPDATE " + tableName + " SET TypeId=?,ClientId=?,Name=?,PartTypeId=?,PartId=?,ValueInt=?,ValueNumeric=?,ValueChar=?,ValueDateTime=?,RegTime=?,ModiTime=?,State=?,ServerTime=?" +
					" WHERE AppRuleId=?";
			updateStatement = database.getDb().compileStatement(sql);
		}
		updateStatement.clearBindings();
		bindUpdate(updateStatement, irow);
		// Returns the number of rows changed; 0 means no row has the given AppRuleId.
		return updateStatement.executeUpdateDelete();
	}

	public void closeUpdateStatement()
	{
		if (updateStatement != null) updateStatement.close();
		updateStatement = null;
	}

	// akceptuje viac filtrov
	public String buildWhereClause(Warehouse filter)
	{
		// A null filter leaves this empty, and query then issues the SELECT without a WHERE
		// clause.
		String sel = "";
		if (filter != null) {

			ArrayList<String> pwhere = new ArrayList<>();

			// doplnit podmienky

			if (filter.zoneCode > 0) pwhere.add(String.format("a.TypeId = %d", filter.zoneCode));
			// Each Warehouse field is read as one rule column as written here; a value of 0 or
			// less adds no condition, so these ids cannot be filtered on 0.
			if (filter.bayCount > 0) pwhere.add(String.format("a.ClientId = %d", filter.bayCount));
			// Name matching is a substring LIKE against NameASCII using the accent-stripped text,
			// with single quotes doubled so the value stays inside the SQL literal: a name of
			// O'Neil becomes '%O''Neil%'.
			if (!TextUtil.isEmpty(filter.name)) pwhere.add(String.format("a.NameASCII LIKE '%%%s%%'", String.valueOf(TextUtil.stripAccents(filter.name)).replace("'", "''")));
			if (filter.stockCount > 0) pwhere.add(String.format("a.PartTypeId = %d", filter.stockCount));
			if (filter.reserved > 0) pwhere.add(String.format("a.PartId = %d", filter.reserved));
			// Unlike the other fields, 0 is a real filter value here; only a negative lastIndex
			// turns the State condition off.
			if (filter.lastIndex >= 0) pwhere.add(String.format("a.State = %d", filter.lastIndex));  // -1=none
			if (filter.capacity > 0) pwhere.add(String.format("a.AppRuleId = %d", filter.capacity));
			sel = buildWhere(filter, pwhere);
		}
		return sel;
	}


	public ItemSummaryList find(Warehouse filter)
	{
		return query(filter, defaultOrder);
	}

	public ItemSummaryList query(Warehouse filter, String order)
	{
		// dotiahnut do detailu default select a order
		String ssql = TextUtil.isEmpty(customSelect) ? String.format("SELECT a.* FROM %s a", tableName) : customSelect;
		String where = buildWhereClause(filter);
		String orderby = order;
		if (TextUtil.isEmpty(orderby)) orderby = null;

		// The conditions use the alias a, so any customSelect must alias the table as a. With an
		// empty filter and order the SQL is just the base SELECT; an order of a.TypeId appends '
		// ORDER BY a.TypeId'.
		String sql = String.format("%s%s%s", ssql, TextUtil.isEmpty(where) ? "" : String.format(" WHERE %s", where), TextUtil.isEmpty(orderby) ? "" : String.format(" ORDER BY %s", orderby));

		ItemSummaryList res = new ItemSummaryList();
		fillList(res, sql);
		return res;
	}

	public void fillList(ItemSummaryList list, String selectsql)
	{
		Cursor dbc = rawQuery(selectsql);
		// The finally block closes the cursor even if readRow throws.
		try {
			if (dbc.getCount() > 0) {
				if (dbc.moveToFirst()) {
					do {
						AppRule rw = readRow(dbc);
						list.add(rw);
					}
					while (dbc.moveToNext());
				}
			}
		}
		finally {
			dbc.close();
		}
		// Runs after the cursor is closed, so an override sees the complete list.
		onLoaded(list);
	}


	public void bindInsert(SQLiteStatement statement, AppRule object)
	{

		statement.bindLong(1, object.typeId);
		statement.bindLong(2, object.clientId);
		// An empty name is stored as NULL rather than an empty string; valueChar below is handled
		// the same way.
		if (TextUtil.isEmpty(object.name)) {
			statement.bindNull(3);
		} else {
			statement.bindString(3, object.name);
		}
		statement.bindLong(4, object.partTypeId);
		statement.bindLong(5, object.partId);
		statement.bindLong(6, object.valueInt);
		statement.bindDouble(7, object.valueNumeric);
		if (TextUtil.isEmpty(object.valueChar)) {
			statement.bindNull(8);
		} else {
			statement.bindString(8, object.valueChar);
		}
		statement.bindString(9, TextUtil.formatDate(object.valueDateTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindString(10, TextUtil.formatDate(object.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
		// ModiTime always gets the current time, never a value from the rule.
		statement.bindString(11, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindLong(12, object.state);
		statement.bindString(13, TextUtil.formatDate(object.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
		// AppRuleId is bound last to match the column order in the INSERT, so the row key comes
		// from the rule object.
		statement.bindLong(14, object.appRuleId);
	}

	public void bindUpdate(SQLiteStatement statement, AppRule object)
	{
		// Binds in the same order as bindInsert; the fourteenth parameter feeds WHERE AppRuleId,
		// so the id is used to locate the row and not changed.
		statement.bindLong(1, object.typeId);
		statement.bindLong(2, object.clientId);
		if (TextUtil.isEmpty(object.name)) {
			statement.bindNull(3);
		} else {
			statement.bindString(3, object.name);
		}
		statement.bindLong(4, object.partTypeId);
		statement.bindLong(5, object.partId);
		statement.bindLong(6, object.valueInt);
		statement.bindDouble(7, object.valueNumeric);
		if (TextUtil.isEmpty(object.valueChar)) {
			statement.bindNull(8);
		} else {
			statement.bindString(8, object.valueChar);
		}
		statement.bindString(9, TextUtil.formatDate(object.valueDateTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindString(10, TextUtil.formatDate(object.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindString(11, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindLong(12, object.state);
		statement.bindString(13, TextUtil.formatDate(object.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));

		statement.bindLong(14, object.appRuleId);
	}

	public AppRule findFirstRule(int zoneId, int stockId, int reservationId)
	{
		AppRuleDao dao = new AppRuleDao();
		Warehouse filter = new Warehouse();
		filter.zoneCode = zoneId;
		// The first pass restricts the search to the client id stored in AppPrefs.
		filter.bayCount = AppPrefs.clientId;
		filter.stockCount = stockId;
		filter.reserved = reservationId;
		// najprv najkonkretnejsie podla klienta
		filter.lastIndex = 0;
		// Both passes consider only rules with State 0, since lastIndex stays 0.
		ItemSummaryList lst = dao.find(filter);

		if (lst.size() == 0) {
			// skusit povseobecne
			filter.bayCount = 0;
			// With bayCount 0 the ClientId condition is dropped, so this pass matches rules of any
			// client.
			lst = dao.find(filter);
		}

		if (lst.size() > 0) {
			// When several rules match, the first one in defaultOrder wins.
			return lst.getItemAt(0);
		} else {
			return null;
		}
	}

	public AppRule readRow(Cursor cursor)
	{
		AppRule rw = new AppRule();
		int colidx;

		colidx = cursor.getColumnIndex("TypeId");
		// getColumnIndex returns -1 for a column the SELECT lacks; such columns and NULL values
		// leave the AppRule default in place.
		if (colidx > -1 && !cursor.isNull(colidx)) rw.typeId = cursor.getInt(colidx);
		colidx = cursor.getColumnIndex("ClientId");
		if (colidx > -1 && !cursor.isNull(colidx)) rw.clientId = cursor.getInt(colidx);
		colidx = cursor.getColumnIndex("Name");
		if (colidx > -1 && !cursor.isNull(colidx)) rw.name = cursor.getString(colidx);
		colidx = cursor.getColumnIndex("PartTypeId");
		if (colidx > -1 && !cursor.isNull(colidx)) rw.partTypeId = cursor.getInt(colidx);
		colidx = cursor.getColumnIndex("PartId");
		if (colidx > -1 && !cursor.isNull(colidx)) rw.partId = cursor.getInt(colidx);
		colidx = cursor.getColumnIndex("ValueInt");
		if (colidx > -1 && !cursor.isNull(colidx)) rw.valueInt = cursor.getInt(colidx);
		colidx = cursor.getColumnIndex("ValueNumeric");
		if (colidx > -1 && !cursor.isNull(colidx)) rw.valueNumeric = cursor.getDouble(colidx);
		colidx = cursor.getColumnIndex("ValueChar");
		if (colidx > -1 && !cursor.isNull(colidx)) rw.valueChar = cursor.getString(colidx);
		colidx = cursor.getColumnIndex("ValueDateTime");
		if (colidx > -1 && !cursor.isNull(colidx)) rw.valueDateTime = TextUtil.parseDate(cursor.getString(colidx), "yyyy-MM-dd'T'HH:mm:ss");
		colidx = cursor.getColumnIndex("RegTime");
		if (colidx > -1 && !cursor.isNull(colidx)) rw.regTime = TextUtil.parseDate(cursor.getString(colidx), "yyyy-MM-dd'T'HH:mm:ss");
		colidx = cursor.getColumnIndex("ModiTime");
		if (colidx > -1 && !cursor.isNull(colidx)) TextUtil.parseDate(cursor.getString(colidx), "yyyy-MM-dd'T'HH:mm:ss");
		colidx = cursor.getColumnIndex("State");
		if (colidx > -1 && !cursor.isNull(colidx)) rw.state = cursor.getInt(colidx);
		colidx = cursor.getColumnIndex("ServerTime");
		if (colidx > -1 && !cursor.isNull(colidx)) rw.serverTime = TextUtil.parseDate(cursor.getString(colidx), "yyyy-MM-dd'T'HH:mm:ss");

		colidx = cursor.getColumnIndex("AppRuleId");
		if (colidx > -1 && !cursor.isNull(colidx)) rw.appRuleId = cursor.getInt(colidx);

		// A row that fails isValid comes back as null.
		if (!rw.isValid()) rw = null;
		return rw;
	}
}
