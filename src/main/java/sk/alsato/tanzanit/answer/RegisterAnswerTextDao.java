/*
 * Maps rows of prf_RegisterAnswerText to RegisterAnswerText objects and back, using state shared
 * through TableDao (tableName, customSelect, defaultOrder, ignoredColumns and the cached
 * statements). Reads go from findByFilter to findByFilterOrdered, which gets its filter from
 * buildWhereClause, then to fillList, which calls readRecord on each cursor row. Writes either
 * reuse a compiled statement through insertAnswer or updateAnswer with the bind methods, or build
 * ContentValues for insertRecord. A compiled statement stays open across calls until its close
 * method runs.
 */
package sk.alsato.tanzanit.answer;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.f.questionnaires.AnswerChoice;
import sk.alsato.tanzanit.f.questionnaires.RegisterAnswerText;
import sk.alsato.tanzanit.f.questionnaires.RegisterAnswerTextList;

public class RegisterAnswerTextDao extends TableDao {
	public RegisterAnswerTextDao() {
		this(null);
	}
	
	public RegisterAnswerTextDao(TanzanitDatabase database) {
		super.setDatabase(database);
		tableName = "prf_RegisterAnswerText";
		// The join adds the linked prf_AnswerText text under the alias AnswerAnswerText, which
		// readRecord copies into answerAnswerText; the outer join keeps rows with no matching
		// text, leaving that column NULL.
		customSelect = String.format(" SELECT a.*,         at.AnswerText AS AnswerAnswerText    FROM %s a    LEFT OUTER JOIN prf_AnswerText at ON at.AnswerTextId = a.AnswerTextId",
					"prf_RegisterAnswerText");
		defaultOrder = "a.rowId";
	}
	
	/**
	 * Called by fillList with the filled list after the cursor is closed; it does nothing here.
	 */
	public void onListLoaded(RegisterAnswerTextList items) {
	}
	
	public long insertAnswer(RegisterAnswerText item) {
		// compile the statement on first use
		if(insertStatement == null) {
			String sql = "INSERT INTO " + tableName + " (RegisterAnswerId,AnswerTextId,AnswerText,RegTime,ModiTime,ServerTime,RegisterAnswerTextId) VALUES (?,?,?,?,?,?,?)";
			insertStatement = database.getDatabase().compileStatement(sql);
		}
		
		insertStatement.clearBindings();
		
		// bind value arguments for query
		bindInsertArgs(insertStatement, item);
		
		// execute insert statement and returns the ID of the new row
		return insertStatement.executeInsert();
	}
	
	public void closeInsertStatement() {
		if(insertStatement != null)
			insertStatement.close();
		// Nulling the field makes the next insertAnswer compile a new statement rather than reuse
		// the closed one.
		insertStatement = null;
	}
	
	public int updateAnswer(RegisterAnswerText item) {
		// compile the statement on first use
		if(updateStatement == null) {
			// The six SET parameters come first and RegisterAnswerTextId is parameter 7, the same
			// positions as the insert, so bindUpdateArgs binds exactly as bindInsertArgs does; the
			// result is 0 when no row has that id.
			String sql = "UPDATE " + tableName + " SET RegisterAnswerId=?,AnswerTextId=?,AnswerText=?,RegTime=?,ModiTime=?,ServerTime=? WHERE RegisterAnswerTextId=?";
			updateStatement = database.getDatabase().compileStatement(sql);
		}
		
		updateStatement.clearBindings();
		
		// bind value arguments for query
		bindUpdateArgs(updateStatement, item);
		
		// execute update statement and returns number of updated rows
		return updateStatement.executeUpdateDelete();
	}
	
	public void closeUpdateStatement() {
		if(updateStatement != null)
			updateStatement.close();
		updateStatement = null;
	}
	
	/**
	 * Only ids above zero become conditions, so zero means no filter on that column, and a null
	 * choice gives an empty string. For example registerAnswerId 5 with the other ids 0 gives the
	 * one condition "a.RegisterAnswerId = 5", which goes with choice to buildWhere.
	 */
	public String buildWhereClause(AnswerChoice choice) {
		String result = "";
		
		if(choice != null) {
			ArrayList<String> filters = new ArrayList<String>();
			
			if(choice.registerAnswerId > 0)
				filters.add(String.format("a.RegisterAnswerId = %d", choice.registerAnswerId));
			
			if(choice.answerTextId > 0)
				filters.add(String.format("a.AnswerTextId = %d", choice.answerTextId));
			
			if(choice.registerAnswerTextId > 0)
				filters.add(String.format("a.RegisterAnswerTextId = %d", choice.registerAnswerTextId));
			
			result = buildWhere(choice, filters);
		}
		
		return result;
	}
	
	public void deleteByRegisterUser(int registerUserId) {
		// The subquery selects every RegisterAnswerId of the given user in prf_RegisterAnswer, so
		// all text rows of that user's answers are removed; the user id is bound as an argument,
		// not formatted into the SQL.
		String sql = String.format(
				"DELETE" +
					" FROM %1$s" +
					" WHERE RegisterAnswerId IN (" +
						"SELECT RegisterAnswerId" +
							" FROM prf_RegisterAnswer" +
							" WHERE RegisterUserId = ?)",
				tableName);
		database.execute(sql, new String[]{String.valueOf(registerUserId)});
	}
	
	public RegisterAnswerTextList findByFilter(AnswerChoice choice) {
		return findByFilterOrdered(choice, defaultOrder);
	}
	
	public RegisterAnswerTextList findByFilterOrdered(AnswerChoice choice, String order) {
		// Either select aliases the table as a, so conditions and orders written as a.Column work
		// with both.
		String sql = !TextUtil.isEmpty(customSelect) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);
		
		// WHERE clause (if some filtering is needed to be done)
		String where = buildWhereClause(choice);
		String orderClause = !TextUtil.isEmpty(order) ? order : null;
		
		// For example where "a.RegisterAnswerId = 5" and order "a.rowId" give the select followed
		// by " WHERE a.RegisterAnswerId = 5 ORDER BY a.rowId"; an empty where and a null order
		// leave the select unchanged.
		sql = String.format("%1$s%2$s%3$s",
				sql,
				!TextUtil.isEmpty(where) ? String.format(" WHERE %s", where) : "",
				!TextUtil.isEmpty(orderClause) ? String.format(" ORDER BY %s", orderClause) : "");
		
		// fill the list
		RegisterAnswerTextList result = new RegisterAnswerTextList();
		fillList(result, sql);
		
		return result;
	}
	
	public void fillList(RegisterAnswerTextList list, String sql) {
		Cursor cursor = rawQuery(sql);
		try {
			// An empty result skips the loop, and rows that readRecord rejects as invalid are left
			// out instead of being added as null.
			if(cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					RegisterAnswerText item = readRecord(cursor);
					if(item != null)
						list.add(item);
				} while(cursor.moveToNext());
			}
		} finally {
			// The finally block closes the cursor even if readRecord throws.
			cursor.close();
		}
		onListLoaded(list);
	}
	
	public int insertRecord(RegisterAnswerText item) {
		ContentValues values = toContentValues(item, true);
		
		// Built from toContentValues, so ignoredColumns apply and a null RegTime or ServerTime
		// becomes the current time; the row id is narrowed to int.
		return (int)database.getDatabase().insert(tableName, null, values);
	}
	
	public void bindInsertArgs(SQLiteStatement stmt, RegisterAnswerText item) {
		// An empty answerText is stored as SQL NULL, and ModiTime is always the moment of binding,
		// not item.modiTime.
		stmt.bindLong(1, item.registerAnswerId);
		stmt.bindLong(2, item.answerTextId);
		if(TextUtil.isEmpty(item.answerText))
			stmt.bindNull(3);
		else
			stmt.bindString(3, item.answerText);
		stmt.bindString(4, TextUtil.formatDate(item.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindString(5, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindString(6, TextUtil.formatDate(item.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindLong(7, item.registerAnswerTextId);
	}
	
	public void bindUpdateArgs(SQLiteStatement stmt, RegisterAnswerText item) {
		stmt.bindLong(1, item.registerAnswerId);
		stmt.bindLong(2, item.answerTextId);
		if(TextUtil.isEmpty(item.answerText))
			stmt.bindNull(3);
		else
			stmt.bindString(3, item.answerText);
		stmt.bindString(4, TextUtil.formatDate(item.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindString(5, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindString(6, TextUtil.formatDate(item.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
		stmt.bindLong(7, item.registerAnswerTextId);
	}
	
	/**
	 * A column is put unless its name is in ignoredColumns, and a null set skips none. RegTime and
	 * ServerTime fall back to the current time when the item has none, and ModiTime is always the
	 * current time.
	 */
	public ContentValues toContentValues(RegisterAnswerText item, boolean isNew) {
		ContentValues values = new ContentValues();
		
		if(ignoredColumns == null || !ignoredColumns.contains("RegisterAnswerId"))
			values.put("RegisterAnswerId", item.registerAnswerId);
		if(ignoredColumns == null || !ignoredColumns.contains("AnswerTextId"))
			values.put("AnswerTextId", item.answerTextId);
		if(ignoredColumns == null || !ignoredColumns.contains("AnswerText"))
			values.put("AnswerText", item.answerText);
		if(ignoredColumns == null || !ignoredColumns.contains("RegTime"))
			values.put("RegTime", TextUtil.formatDate(item.regTime != null ? item.regTime : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		if(ignoredColumns == null || !ignoredColumns.contains("ModiTime"))
			values.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		if(ignoredColumns == null || !ignoredColumns.contains("ServerTime"))
			values.put("ServerTime", TextUtil.formatDate(item.serverTime != null ? item.serverTime : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		if(ignoredColumns == null || !ignoredColumns.contains("RegisterAnswerTextId"))
			values.put("RegisterAnswerTextId", item.registerAnswerTextId);
		
		return values;
	}
	
	/**
	 * getColumnIndex gives -1 for a column the query did not select, so each field is read only
	 * when present and not NULL and keeps its default otherwise; this lets one reader serve both
	 * the plain and the joined select. Returns null when isValid rejects the item.
	 */
	public RegisterAnswerText readRecord(Cursor c) {
		RegisterAnswerText item = new RegisterAnswerText();
		
		int ic = c.getColumnIndex("RegisterAnswerId");
		if(ic > -1 && !c.isNull(ic))
			item.registerAnswerId = c.getInt(ic);
		
		ic = c.getColumnIndex("AnswerTextId");
		if(ic > -1 && !c.isNull(ic))
			item.answerTextId = c.getInt(ic);
		
		ic = c.getColumnIndex("AnswerText");
		if(ic > -1 && !c.isNull(ic))
			item.answerText = c.getString(ic);
		
		ic = c.getColumnIndex("RegTime");
		if(ic > -1 && !c.isNull(ic))
			item.regTime = TextUtil.parseDate(c.getString(ic), "yyyy-MM-dd'T'HH:mm:ss");
		
		ic = c.getColumnIndex("ModiTime");
		if(ic > -1 && !c.isNull(ic))
			item.modiTime = TextUtil.parseDate(c.getString(ic), "yyyy-MM-dd'T'HH:mm:ss");
		
		ic = c.getColumnIndex("ServerTime");
		if(ic > -1 && !c.isNull(ic))
			item.serverTime = TextUtil.parseDate(c.getString(ic), "yyyy-MM-dd'T'HH:mm:ss");
		
		ic = c.getColumnIndex("RegisterAnswerTextId");
		if(ic > -1 && !c.isNull(ic))
			item.registerAnswerTextId = c.getInt(ic);
		
		ic = c.getColumnIndex("AnswerAnswerText");
		if(ic > -1 && !c.isNull(ic))
			item.answerAnswerText = c.getString(ic);
		
		return item.isValid() ? item : null;
	}
}
