/*
 * Maps ReadingRecord objects to and from the prm_View table and keeps their register, person and
 * next-step child rows in step. Reads go from list or findFirst through query. Query joins in
 * promo, feedback and master-page file data, builds the WHERE text from a SyncCounts selection and
 * hands the SQL to readList. readList turns each cursor row into a record with fromCursor, drops
 * disabled ones and then lets fillRelations attach children. Writes use either ContentValues from
 * toContentValues or cached compiled statements that are released through the close methods;
 * deleteItem and softDelete then clear child rows through deleteRelated.
 */
package sk.alsato.tanzanit.promoview;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.CursorUtil;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model5.ReadingRecord;
import sk.alsato.tanzanit.model5.ReadingRecordList;
import sk.alsato.tanzanit.model5.SyncCounts;
import sk.alsato.tanzanit.model5.ZoneCounts;

public class PromoViewDao extends TableDao {
	public PromoViewDao() {
		this(null);
	}
	
	public PromoViewDao(TanzanitDatabase db) {
		super();
		this.setDatabase(db);
		
		tableName = "prm_View";
		// The inner join keeps only views whose PromoId exists in prm_Promo; the outer joins leave
		// FeedbackName, MasterFileDataId and MasterExtension null when there is no feedback code,
		// no master page (Master = 1) or no file data for it.
		customSelect = String.format(
				"         SELECT a.*, "
				+ "        p.Name AS PromoName, " 
				+ "        cpf.Name AS FeedbackName, "
				+ "        fd.FileDataId AS MasterFileDataId, fd.Extension AS MasterExtension "
				+ "        FROM %s a "
				+ "    INNER JOIN prm_Promo p ON p.PromoId = a.PromoId "
				+ "    LEFT OUTER JOIN ccl_PromoFeedback cpf ON cpf.CodeId = a.FeedbackId "
				+ "    LEFT OUTER JOIN prm_Page pg ON pg.PromoId = p.PromoId AND pg.Master = 1 "
				+ "    LEFT OUTER JOIN prm_PageFileData fd ON fd.PageId = pg.PageId"
				, "prm_View");
		// Rows come back in rowid order by default; list uses this order, findFirst does not.
		defaultOrder = "a.rowId";
	}

	/**
	 * Builds the row for insert/update, skipping any column named in ignoredColumns. Column to
	 * field: PromoId=promoId, FeedbackId=feedbackId, SendDate=sendDate, UserId=userId, StateUser=stateUser,
	 * RegTime=regTime, State=state, ServerTime=serverTime, ViewId=viewId.
	 */
	public ContentValues toContentValues(ReadingRecord item, boolean add) {
		ContentValues v = new ContentValues();
		if (this.ignoredColumns == null || !ignoredColumns.contains("PromoId")) v.put("PromoId", item.promoId);
		if (this.ignoredColumns == null || !ignoredColumns.contains("FeedbackId")) v.put("FeedbackId", item.feedbackId);
		if (this.ignoredColumns == null || !ignoredColumns.contains("SendDate")) v.put("SendDate", TextUtil.formatDate(item.sendDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		if (this.ignoredColumns == null || !ignoredColumns.contains("UserId")) v.put("UserId", item.userId);
		if (this.ignoredColumns == null || !ignoredColumns.contains("StateUser")) v.put("StateUser", item.stateUser);
		// RegTime falls back to the current time when regTime is null.
		if (this.ignoredColumns == null || !ignoredColumns.contains("RegTime")) v.put("RegTime", TextUtil.formatDate((item.regTime == null ? Calendar.getInstance().getTime() : item.regTime), "yyyy-MM-dd'T'HH:mm:ss", ""));
		// ModiTime is always stamped with the current time, whatever item.modiTime holds.
		if (this.ignoredColumns == null || !ignoredColumns.contains("ModiTime")) v.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		if (this.ignoredColumns == null || !ignoredColumns.contains("State")) v.put("State", item.state);
		if (this.ignoredColumns == null || !ignoredColumns.contains("ServerTime")) v.put("ServerTime", item.serverTime);
		if (this.ignoredColumns == null || !ignoredColumns.contains("ViewId")) v.put("ViewId", item.viewId);
		return v;
	}

	/**
	 * Each base column is read only when the cursor has it and it is non-null, so missing or NULL
	 * columns keep the values of a new ReadingRecord. Returns null for a record whose isEnabled is
	 * false, and readList skips such nulls.
	 */
	public ReadingRecord fromCursor(Cursor c) {

		int idx;

		ReadingRecord item = new ReadingRecord();
		idx = c.getColumnIndex("PromoId");
		if (idx > -1 && !c.isNull(idx)) item.promoId = c.getInt(idx);

		idx = c.getColumnIndex("FeedbackId");
		if (idx > -1 && !c.isNull(idx)) item.feedbackId = c.getInt(idx);

		idx = c.getColumnIndex("SendDate");
		if (idx > -1 && !c.isNull(idx)) item.sendDate = TextUtil.parseDate(c.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");

		idx = c.getColumnIndex("UserId");
		if (idx > -1 && !c.isNull(idx)) item.userId = c.getInt(idx);

		idx = c.getColumnIndex("StateUser");
		if (idx > -1 && !c.isNull(idx)) item.stateUser = c.getInt(idx);

		idx = c.getColumnIndex("RegTime");
		if (idx > -1 && !c.isNull(idx)) item.regTime = TextUtil.parseDate(c.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");

		idx = c.getColumnIndex("ModiTime");
		if (idx > -1 && !c.isNull(idx)) item.modiTime = TextUtil.parseDate(c.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");

		idx = c.getColumnIndex("State");
		if (idx > -1 && !c.isNull(idx)) item.state = c.getInt(idx);

		idx = c.getColumnIndex("ServerTime");
		if (idx > -1 && !c.isNull(idx)) item.serverTime = c.getString(idx);

		idx = c.getColumnIndex("ViewId");
		if (idx > -1 && !c.isNull(idx)) item.viewId = c.getInt(idx);

		// These columns exist only through customSelect's joins, so they fall back to "" or 0 when
		// absent or unmatched.
		item.promoName = CursorUtil.getStringOrDefault(c, "PromoName", "");
		item.feedbackName = CursorUtil.getStringOrDefault(c, "FeedbackName", "");
		item.masterFileDataId = CursorUtil.getIntOrDefault(c, "MasterFileDataId", 0);
		item.masterExtension = CursorUtil.getStringOrDefault(c, "MasterExtension", "");

		return item.isEnabled() ? item : null;
	}
	
	/**
	 * Changes only StateUser on rows with this ViewId and returns how many rows changed; unlike
	 * toContentValues it leaves ModiTime as it was.
	 */
	public int updateStateUser(int viewId, int state) {
		ContentValues v = new ContentValues();
		v.put("stateUser", state);
		return this.database.getDatabase().update(tableName, v, "ViewId = ?", new String[] { String.valueOf(viewId) });
	}

	/**
	 * Fill relations like 'register', 'person', 'nextSteps'
	 */
	public void fillRelations(ReadingRecordList views) {
		// Relations are loaded only when rowCount is 1; otherwise the records are returned without
		// register, person or nextSteps.
		if (this.rowCount == 1) {
			ViewRegisterDao tdao = new ViewRegisterDao();
			ViewPersonDao pdao = new ViewPersonDao();
			ViewNextStepDao nsdao = new ViewNextStepDao();

			for (ReadingRecord v : views) {
				v.register = tdao.findByViewId(v.viewId);
				v.person = pdao.findByViewId(v.viewId);
				// Next steps are looked up by putting the view id into the total field of a
				// ZoneCounts selection.
				ZoneCounts counts = new ZoneCounts();
				counts.total = v.viewId;
				v.nextSteps = nsdao.find(counts);
			}
		}
	}
	
	/**
	 * Compiles the INSERT once and reuses it until closeInsertStatement; clearBindings drops the
	 * previous record's values before bindInsert binds all ten parameters. Returns the new rowid,
	 * or -1 on failure.
	 */
	public long insertCompiled(ReadingRecord item) {
		if (insertStatement == null) {
			String sql = 
					"INSERT INTO " + tableName + " " + 
							"(PromoId,FeedbackId,SendDate,UserId,StateUser,RegTime,ModiTime,State,ServerTime,ViewId)" + 
							" VALUES (?,?,?,?,?,?,?,?,?,?)";
			insertStatement = this.database.getDatabase().compileStatement(sql);
		}
		insertStatement.clearBindings();
		bindInsert(insertStatement, item);
		return insertStatement.executeInsert();
	}
	
	public void closeInsertStatement() {
		if (insertStatement != null) insertStatement.close();
		// Clearing the field makes the next insertCompiled compile a fresh statement.
		insertStatement = null;
	}
	
	/**
	 * Returns the number of rows changed, which is 0 when no row has this viewId.
	 */
	public int updateCompiled(ReadingRecord item) {
		if (updateStatement == null) {
			// The tenth parameter is the WHERE ViewId, which bindUpdate fills from viewId at
			// index 10.
			String sql = 
					"UPDATE " + tableName + " " + 
							"SET PromoId=?,FeedbackId=?,SendDate=?,UserId=?,StateUser=?,RegTime=?,ModiTime=?,State=?,ServerTime=?" + 
							" WHERE ViewId=?";
			updateStatement = this.database.getDatabase().compileStatement(sql);
		}
		updateStatement.clearBindings();
		bindUpdate(updateStatement, item);
		return updateStatement.executeUpdateDelete();
	}
	
	public void closeUpdateStatement() {
		if (updateStatement != null) updateStatement.close();
	}
	
	/**
	 * Create the WHERE criteria
	 */
	public String buildWhereClause(SyncCounts selection) {
		String whereClause = "";
		if (selection != null) {
			// A filter is added only when its field holds a usable value: changed and total when
			// non-zero, skipped, failed and pending when positive, and cursor when zero or more,
			// so a negative cursor turns the State filter off. Example: changed 5, cursor 0 and
			// the rest 0 give a.PromoId = 5 and a.State = 0. Values are written into the SQL text
			// with %d rather than bound.
			ArrayList<String> whereList = new ArrayList<String>();
			if (selection.changed != 0) whereList.add(String.format("a.PromoId = %d", selection.changed));
			if (selection.skipped > 0) whereList.add(String.format("a.FeedbackId = %d", selection.skipped));
			if (selection.failed > 0) whereList.add(String.format("a.UserId = %d", selection.failed));
			if (selection.pending > 0) whereList.add(String.format("a.StateUser = %d", selection.pending));
			if (selection.cursor >= 0) whereList.add(String.format("a.State = %d", selection.cursor));
			if (selection.total != 0) whereList.add(String.format("a.ViewId = %d", selection.total));
			whereClause = buildWhere(selection, whereList);
		}
		return whereClause;
	}

	/**
	 * Parameter order must match the column list in insertCompiled. ModiTime (index 7) is always
	 * the current time, and regTime gets no current-time fallback here, unlike in toContentValues.
	 * serverTime must not be null, because SQLiteStatement.bindString rejects null.
	 */
	public void bindInsert(SQLiteStatement stmt, ReadingRecord item) {
		stmt.bindLong(1, item.promoId);
		stmt.bindLong(2, item.feedbackId);
		stmt.bindString(3, TextUtil.formatDate(item.sendDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindLong(4, item.userId);
		stmt.bindLong(5, item.stateUser);
		stmt.bindString(6, TextUtil.formatDate(item.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindString(7, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindLong(8, item.state);
		stmt.bindString(9, item.serverTime);
		stmt.bindLong(10, item.viewId);
	}
	
	/**
	 * Indexes 1 to 9 fill the SET list and index 10 fills the WHERE ViewId, so the row's ViewId
	 * itself never changes; the same null rule for serverTime applies.
	 */
	public void bindUpdate(SQLiteStatement stmt, ReadingRecord item) {
		stmt.bindLong(1, item.promoId);
		stmt.bindLong(2, item.feedbackId);
		stmt.bindString(3, TextUtil.formatDate(item.sendDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindLong(4, item.userId);
		stmt.bindLong(5, item.stateUser);
		stmt.bindString(6, TextUtil.formatDate(item.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindString(7, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindLong(8, item.state);
		stmt.bindString(9, item.serverTime);
		stmt.bindLong(10, item.viewId);
	}
	
	/**
	 * Removes the row outright, then its child rows; the returned count covers only prm_View rows.
	 */
	public int deleteItem(ReadingRecord item) {
		int deleted = this.database.getDatabase().delete(tableName, "ViewId = ?", new String[] { String.valueOf(item.viewId) });

		deleteRelated(item);

		return deleted;
	}
	
	/**
	 * Sets State and StateUser to 1 on the passed item itself and rewrites the whole row, which
	 * refreshes ModiTime. It then deletes the child rows outright and returns the number of view
	 * rows updated.
	 */
	public int softDelete(ReadingRecord item) {
		item.state = 1;
		item.stateUser = 1;

		ContentValues values = toContentValues(item, false);
		int updated = database.getDatabase().update(tableName, values, "ViewId = ?", new String[] { String.valueOf(item.viewId) });

		deleteRelated(item);

		return updated;
	}

	public void deleteRelated(ReadingRecord item) {
		ViewRegisterDao tdao = new ViewRegisterDao(this.database);
		tdao.deleteByViewId(item.viewId);

		ViewPersonDao pdao = new ViewPersonDao(this.database);
		pdao.deleteByViewId(item.viewId);

		ViewNextStepDao ndao = new ViewNextStepDao(this.database);
		ndao.deleteByViewId(item.viewId);
	}

	/**
	 * Child rows for the call are deleted first. Then the views linked to the call through
	 * call_PromoView are deleted, except rows whose State is 1, the mark that softDelete sets.
	 */
	public void deleteByCallId(int callId) {
		ViewRegisterDao tdao = new ViewRegisterDao(this.database);
		tdao.deleteByCallId(callId);

		ViewPersonDao pdao = new ViewPersonDao(this.database);
		pdao.deleteByCallId(callId);

		ViewNextStepDao ndao = new ViewNextStepDao(this.database);
		ndao.deleteByCallId(callId);

		this.database.execute(String.format("DELETE FROM %s WHERE ViewId IN (SELECT ViewId FROM call_PromoView WHERE CallId = ?)" 
				+ " AND State != ?", this.tableName), 
				new String[] { String.valueOf(callId), String.valueOf(1) });
	}

	public ReadingRecordList list(SyncCounts selection) {
		return query(selection, defaultOrder);
	}
	
	public ReadingRecordList query(SyncCounts selection, String orderBy) {

		// Falls back to an unjoined select when customSelect is empty. An empty orderBy adds no
		// ORDER BY clause.
		String query = TextUtil.isEmpty(customSelect) ? String.format("SELECT a.* FROM %s a", tableName) : customSelect;
		String whereClause = buildWhereClause(selection);
		orderBy = TextUtil.isEmpty(orderBy) ? null : orderBy;
		// Example: a where clause of a.ViewId = 42 with orderBy a.rowId gives the select followed
		// by WHERE a.ViewId = 42 ORDER BY a.rowId.
		String sql = String.format("%s%s%s", query, 
				(!TextUtil.isEmpty(whereClause) ? String.format(" WHERE %s", whereClause) : ""), 
				(!TextUtil.isEmpty(orderBy) ? String.format(" ORDER BY %s", orderBy) : "")); 
		ReadingRecordList resList = new ReadingRecordList();
		readList(resList, sql);

		return resList;
	}
	
	/**
	 * The id goes into SyncCounts.total, which buildWhereClause turns into a.ViewId; an id of 0
	 * adds no ViewId filter. If the new SyncCounts has cursor at zero or more, a State filter is
	 * added as well.
	 */
	public ReadingRecord findByViewId(int serverId) {
		SyncCounts selection = new SyncCounts();
		selection.total = serverId;
		return findFirst(selection);
	}
	
	/**
	 * Passes no order, so which matching row comes first is left to SQLite; returns null when
	 * nothing matches or every match is disabled.
	 */
	public ReadingRecord findFirst(SyncCounts selection) {
		ReadingRecordList resList = this.query(selection, null);
		return resList.size() > 0 ? resList.get(0) : null;
	}
	
	/**
	 * Fill the list from query string passed
	 * 
	 * @param views
	 * @param query
	 */
	public void readList(ReadingRecordList views, String query) {
		// The finally block closes the cursor even if fromCursor throws. fillRelations runs only
		// after the cursor is closed and may run its own queries.
		Cursor cursor = rawQuery(query);
		try {
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					ReadingRecord record = fromCursor(cursor);
					if (record != null) views.add(record);
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}

		this.fillRelations(views);
	}

	/**
	 * Insert object into database, and associated objects
	 */
	public int insertWithChildren(ReadingRecord item) {
		// An inactive item is stored with StateUser 1.
		if (!item.active) item.stateUser = 1;
		
		ContentValues values = toContentValues(item, true);
		// insert returns the new rowid, or -1 on failure, narrowed to int. Children are linked by
		// item.viewId, not by this rowid.
		int viewId = (int)database.getDatabase().insert(tableName, null, values);

		if (viewId != -1) {
			saveChildren(item);
		}

		return viewId;
	}

	/**
	 * Children are tied to item.viewId, which must already be set on the item. Register and person
	 * get it as serverId before they are inserted, and next steps receive it directly.
	 */
	public void saveChildren(ReadingRecord item) {
		if (item.register != null) {
			item.register.serverId = item.viewId;
			item.register.insert(this.database);
		}
		if (item.person != null) {
			item.person.serverId = item.viewId;
			item.person.insert(this.database);
		}
		if (item.nextSteps != null) {
			item.nextSteps.insertAll(this.database, item.viewId);
		}
	}

}
