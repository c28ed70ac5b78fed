/*
 * Maps rows of the enq_SurveyAnswer table to Posting objects and back. Reads start from
 * customSelect, which left-joins enq_Answer to add AnswerAnswerText. A WHERE built from an
 * Adjustment's counters and an ORDER BY are appended, and readRecord turns each cursor row into a
 * Posting. Writes go either through INSERT and UPDATE statements that are compiled on first use
 * and kept in insertStatement and updateStatement for reuse until closed, or through ContentValues
 * for a plain insert. Deletes remove answers by survey or by the surveys linked to a call.
 */
package sk.alsato.tanzanit.survey;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import d.a.a.util.CursorUtil;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model4.Adjustment;
import sk.alsato.tanzanit.model4.Posting;
import sk.alsato.tanzanit.model4.PostingList;

public class SurveyAnswerDao extends TableDao
{
	public SurveyAnswerDao()
	{
		this(null);
	}

	/**
	 * The joined column is aliased AnswerAnswerText so it does not clash with a.AnswerText;
	 * readRecord reads it into memo.
	 */
	public SurveyAnswerDao(TanzanitDatabase database)
	{
		super.setDatabase(database);
		tableName = "enq_SurveyAnswer";
		customSelect = String.format("SELECT a.*,"
			+" ea.AnswerText AS AnswerAnswerText"
			+" FROM %s a"
			+ " LEFT OUTER JOIN enq_Answer ea ON ea.AnswerId = a.AnswerId",
			tableName);
		// Sorts by SQLite row id unless a caller passes another order to selectOrdered.
		defaultOrder = "a.rowId";
	}

	/**
	 * fillList calls this after each load; it does nothing here, and since it is public and not
	 * final a subclass can override it to post-process the loaded list.
	 */
	public void onLoaded(PostingList items)
	{
	}

	// zapis

	public long insertCompiled(Posting item)
	{
		// The statement is compiled once and reused by later calls; clearBindings below drops the
		// values left from the previous item.
		if(insertStatement == null)
		{
			String query = "INSERT INTO "+tableName
				+" (AnswerId,AnswerText,RegTime,ModiTime,ServerTime,SurveyId,QuestionId)"
				+" VALUES (?,?,?,?,?,?,?)";
			insertStatement = database.getDatabase().compileStatement(query);
		}
		insertStatement.clearBindings();
		bindInsert(insertStatement, item);
		// executeInsert returns the new row id, or -1 if the insert failed.
		return insertStatement.executeInsert();
	}
	/**
	 * Call after a batch of inserts; nulling the field makes insertCompiled compile a fresh
	 * statement next time.
	 */
	public void closeInsertStatement()
	{
		if(insertStatement != null)
		{
			insertStatement.close();
			insertStatement = null;
		}
	}
	/**
	 * Rows are matched on the SurveyId and QuestionId pair, which bindUpdate places at positions 6
	 * and 7 to fill the WHERE; the result is the number of rows changed, 0 when none matched.
	 */
	public int update(Posting item)
	{
		if(updateStatement == null)
		{
			String query = "UPDATE "+tableName
				+" SET AnswerId=?,AnswerText=?,RegTime=?,ModiTime=?,ServerTime=?"
				+" WHERE SurveyId=? AND QuestionId=?";
			updateStatement = database.getDatabase().compileStatement(query);
		}
		updateStatement.clearBindings();
		bindUpdate(updateStatement, item);
		return updateStatement.executeUpdateDelete();
	}
	public void closeUpdateStatement()
	{
		if(updateStatement != null) updateStatement.close();
	}

	// vytvori "WHERE" query podla nastaveni hlavicky
	public String buildWhereClause(Adjustment header)
	{
		// A null header yields an empty string, which selectOrdered treats as no WHERE. countC and
		// countB filter only when positive, while countA filters whenever it is nonzero, negatives
		// included. For example, countA=5, countB=0 and countC=3 give the filters a.AnswerId = 3
		// and a.SurveyId = 5, which are passed with the header to buildWhere.
		String on = "";
		if(header != null)
		{
			ArrayList<String> filters = new ArrayList<String>();
			if(header.countC > 0)
				filters.add(String.format("a.AnswerId = %d", header.countC));
			if(header.countA != 0)
				filters.add(String.format("a.SurveyId = %d", header.countA));
			if(header.countB > 0)
				filters.add(String.format("a.QuestionId = %d", header.countB));
			on = buildWhere(header, filters);
		}
		return on;
	}

	public void deleteBySurveyId(int surveyId)
	{
		String delSql = String.format("DELETE"+
				" FROM %s"+
				" WHERE SurveyId = ?", tableName);
		database.execute(delSql, new String[]{ String.valueOf(surveyId) });
	}

	/**
	 * Removes the answers of every survey that call_Survey links to the call; surveys with no link
	 * there are left untouched.
	 */
	public void deleteByCallId(int callId)
	{
		String delSql = String.format("DELETE"+
				" FROM %s"+
				" WHERE SurveyId IN (SELECT SurveyId FROM call_Survey WHERE CallId = ?)", tableName);
		database.execute(delSql, new String[]{ String.valueOf(callId) });
	}

	public PostingList select(Adjustment header)
	{
		return selectOrdered(header, defaultOrder);
	}

	/**
	 * order is inserted into the SQL as given, and an empty order drops the ORDER BY. For example,
	 * a header with only countA=7 and the order a.rowId gives customSelect followed by a WHERE
	 * built from a.SurveyId = 7, then ORDER BY a.rowId.
	 */
	public PostingList selectOrdered(Adjustment header, String order)
	{
		String baseSQL = !TextUtil.isEmpty(customSelect)
			? customSelect
			: String.format("SELECT a.* FROM %s a", tableName);
		String whereClause = buildWhereClause(header);
		String orderBy = !TextUtil.isEmpty(order) ? order : null;

		String querySQLstring = String.format("%s%s%s",
			baseSQL, !TextUtil.isEmpty(whereClause) ? String.format(" WHERE %s", whereClause) : "",
			!TextUtil.isEmpty(orderBy) ? String.format(" ORDER BY %s", orderBy) : "");

		PostingList result = new PostingList();
		fillList(result, querySQLstring);
		return result;
	}

	public void fillList(PostingList destination, String querySQLstring)
	{
		Cursor cursor = rawQuery(querySQLstring);
		try
		{
			// The getCount check skips empty results. readRecord returns null for rows that fail
			// isValid, and those nulls are added as they are.
			if(cursor.getCount() > 0 && cursor.moveToFirst()) do
			{
				Posting item = readRecord(cursor);
				destination.add(item);
			}
			while(cursor.moveToNext());
		}
		finally
		{
			// Runs even if readRecord throws, so the cursor is always released.
			cursor.close();
		}
		onLoaded(destination);
	}

	public int insertRow(Posting record)
	{
		// Goes through toContentValues, so null dates become the current time and columns listed
		// in ignoredColumns are left out; the long row id is narrowed to int.
		ContentValues values = toContentValues(record, true);
		return (int)database.getDatabase().insert(tableName, null, values);
	}

	public void bindInsert(SQLiteStatement stmt, Posting record)
	{
		// Positions follow the column list in insertCompiled. An empty AnswerText is stored as
		// NULL, and ModiTime is always the current time.
		stmt.bindLong(1, record.lineCount); // AnswerId
		if(TextUtil.isEmpty(record.code)) stmt.bindNull(2);
		else stmt.bindString(2, record.code); // AnswerText
		stmt.bindString(3, TextUtil.formatDate(record.posted, "yyyy-MM-dd'T'HH:mm:ss", "")); // RegTime
		String modi = TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", "");
		stmt.bindString(4, modi); // ModiTime
		String server = TextUtil.formatDate(record.due, "yyyy-MM-dd'T'HH:mm:ss", "");
		stmt.bindString(5, server); // ServerTime
		stmt.bindLong(6, record.postingId); // SurveyId
		stmt.bindLong(7, record.kind); // QuestionId
	}

	public void bindUpdate(SQLiteStatement stmt, Posting record)
	{
		// Same bindings as bindInsert. In update's SQL, positions 1 to 5 fill the SET clause and 6
		// and 7 fill the WHERE.
		stmt.bindLong(1, record.lineCount); // AnswerId
		if(TextUtil.isEmpty(record.code)) stmt.bindNull(2);
		else stmt.bindString(2, record.code); // AnswerText
		stmt.bindString(3, TextUtil.formatDate(record.posted, "yyyy-MM-dd'T'HH:mm:ss", "")); // RegTime
		String modi = TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", "");
		stmt.bindString(4, modi); // ModiTime
		String server = TextUtil.formatDate(record.due, "yyyy-MM-dd'T'HH:mm:ss", "");
		stmt.bindString(5, server); // ServerTime
		stmt.bindLong(6, record.postingId); // SurveyId
		stmt.bindLong(7, record.kind); // QuestionId
	}

	public ContentValues toContentValues(Posting record, boolean forInsert)
	{
		ContentValues values = new ContentValues();
		// A column is written only when ignoredColumns is null or does not list it; the forInsert
		// flag is not read.
		if(ignoredColumns == null || !ignoredColumns.contains("AnswerId")) values.put("AnswerId", record.lineCount);
		if(ignoredColumns == null || !ignoredColumns.contains("AnswerText")) values.put("AnswerText", record.code);
		if(ignoredColumns == null || !ignoredColumns.contains("RegTime"))
		{
			Date posted = record.posted;
			// Unlike bindInsert, a null posted or due date falls back to the current time here.
			if(posted == null) posted = Calendar.getInstance().getTime();
			values.put("RegTime", TextUtil.formatDate(posted, "yyyy-MM-dd'T'HH:mm:ss", ""));
		}
		if(ignoredColumns == null || !ignoredColumns.contains("ModiTime"))
		{
			Date cleared = Calendar.getInstance().getTime();
			values.put("ModiTime", TextUtil.formatDate(cleared, "yyyy-MM-dd'T'HH:mm:ss", ""));
		}
		if(ignoredColumns == null || !ignoredColumns.contains("ServerTime"))
		{
			Date due = record.due;
			if(due == null) due = Calendar.getInstance().getTime();
			values.put("ServerTime", TextUtil.formatDate(due, "yyyy-MM-dd'T'HH:mm:ss", ""));
		}
		if(ignoredColumns == null || !ignoredColumns.contains("SurveyId")) values.put("SurveyId", record.postingId);
		if(ignoredColumns == null || !ignoredColumns.contains("QuestionId")) values.put("QuestionId", record.kind);
		return values;
	}

	public Posting readRecord(Cursor cursor)
	{
		Posting item = new Posting();

		int index;
		index = cursor.getColumnIndex("AnswerId");
		// Each column is read only when the cursor has it and it is not NULL, so fields missing
		// from a query keep the Posting defaults.
		if(index > -1 && !cursor.isNull(index)) item.lineCount = cursor.getInt(index);
		index = cursor.getColumnIndex("AnswerText");
		if(index > -1 && !cursor.isNull(index)) item.code = cursor.getString(index);
		index = cursor.getColumnIndex("RegTime");
		if(index > -1 && !cursor.isNull(index))
			item.posted = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
		index = cursor.getColumnIndex("ModiTime");
		if(index > -1 && !cursor.isNull(index))
			item.cleared = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
		index = cursor.getColumnIndex("ServerTime");
		if(index > -1 && !cursor.isNull(index))
			item.due = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
		index = cursor.getColumnIndex("SurveyId");
		if(index > -1 && !cursor.isNull(index)) item.postingId = cursor.getInt(index);
		index = cursor.getColumnIndex("QuestionId");
		if(index > -1 && !cursor.isNull(index)) item.kind = cursor.getInt(index);
		item.memo = CursorUtil.getStringOrDefault(cursor, "AnswerAnswerText", "");
		// Rows that fail isValid become null instead of a Posting.
		return item.isValid() ? item : null;
	}
}
