/*
 * Reads and writes answer-text rows of the prf_AnswerText table as Answer objects. Inserts and
 * updates reuse one lazily compiled SQLiteStatement each, bound through bindInsertArgs or
 * bindUpdateArgs. Selects build a WHERE clause from a filter, run the query through fillList, map
 * each row with readEntity, and then call the onLoaded hook. Dates are stored as text in one fixed
 * pattern, and readEntity parses them back with the same pattern.
 */
package sk.alsato.tanzanit.answer;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.f.questionnaires.Answer;
import sk.alsato.tanzanit.f.questionnaires.AnswerList;
import sk.alsato.tanzanit.f.questionnaires.AnswerNote;
import d.a.a.util.TextUtil;

public class AnswerTextDao extends TableDao {

	/**
	 * Leaves the database null. setDatabase must be called before insert or update, because both
	 * compile their statement through database.
	 */
	public AnswerTextDao() {
		this(null);
	}
	
	public AnswerTextDao(TanzanitDatabase database) {
		super();
		setDatabase(database);
		tableName = "prf_AnswerText";
		// The default order uses the alias a, which matches the "SELECT a.* FROM <table> a" query
		// built in selectWithOrder.
		defaultOrder = "a.AnswerId, a.Position";
	}
	
	// Hook run after a list has been loaded; nothing to do for this table.
	public void onLoaded(AnswerList answers) {
	}

	//  INSERT
	
	private static final String INSERT_SQL_PART1 = "INSERT INTO ";
	private static final String INSERT_SQL_PART2 = " (AnswerId,AnswerText,Position,RegTime,ModiTime,ServerTime,AnswerTextId) VALUES (?,?,?,?,?,?,?)";
	/**
	 * The statement is compiled on the first call and reused after that. clearBindings drops the
	 * previous row's values before the new ones are bound. The result is the new row id from
	 * executeInsert.
	 */
	public long insert(Answer answer) {

		if (insertStatement == null) {
			String compiledSql = INSERT_SQL_PART1 + tableName + INSERT_SQL_PART2;
			insertStatement = database.getDatabase().compileStatement(compiledSql);
		}
		insertStatement.clearBindings();
		bindInsertArgs(insertStatement, answer);
		return insertStatement.executeInsert();
	}
	
	/**
	 * Closes the cached insert statement once a batch of inserts is done.
	 */
	public void closeInsertStatement() {
		if (insertStatement != null) {
			insertStatement.close();
		}		
	}

	// UPDATE
	
	private static final String UPDATE_SQL_PART1 = "UPDATE ";
	private static final String UPDATE_SQL_PART2 = " SET AnswerId=?,AnswerText=?,Position=?,RegTime=?,ModiTime=?,ServerTime=? WHERE AnswerTextId=?";
	/**
	 * Same caching as insert. The result is the number of rows changed, which is 0 when no row has
	 * the answer's AnswerTextId.
	 */
	public int update(Answer answer) {
		
		if (updateStatement == null) {
			String compiledSql = UPDATE_SQL_PART1 + tableName + UPDATE_SQL_PART2;
			updateStatement = database.getDatabase().compileStatement(compiledSql);
		}
		updateStatement.clearBindings();
		bindUpdateArgs(updateStatement, answer);
		return updateStatement.executeUpdateDelete();
	}
	
	public void closeUpdateStatement() {
		if (updateStatement != null) {
			updateStatement.close();
		}		
	}

	/**
	 * Only filter fields above 0 become conditions, so 0 means no restriction on that column. For
	 * example, answerId 5 and position 2 give the parts "a.AnswerId = 5" and "a.Position = 2",
	 * which are passed to buildWhere. A null filter returns an empty string, and the query then
	 * has no WHERE.
	 */
	public String buildWhereClause(AnswerNote filter) {

		String whereClause = "";
		if (filter != null) {
			ArrayList<String> parts = new ArrayList<String>();
			if (filter.answerId > 0) {
				parts.add(String.format("a.AnswerId = %d", filter.answerId));
			}
			if (filter.position > 0) {
				parts.add(String.format("a.Position = %d", filter.position));
			}
			if (filter.answerTextId > 0) {
				parts.add(String.format("a.AnswerTextId = %d", filter.answerTextId));
			}
			whereClause = buildWhere(filter, parts);
		}
		return whereClause;
	}


	public AnswerList select(AnswerNote filter) {
		return selectWithOrder(filter, defaultOrder);
	}
	
	/**
	 * A non-empty customSelect replaces the default SELECT. It must still alias the table as a,
	 * because the conditions and the default order use the a. prefix. For example, filter answerId
	 * 5 with the default order runs "SELECT a.* FROM prf_AnswerText a WHERE … ORDER BY a.AnswerId,
	 * a.Position". An empty orderBy leaves out ORDER BY.
	 */
	public AnswerList selectWithOrder(AnswerNote filter, String orderBy) {

		String sqlCommand = !TextUtil.isEmpty(customSelect) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);
		String whereClause = buildWhereClause(filter);
		String orderByClause = TextUtil.isEmpty(orderBy) ? null : orderBy;
		String sqlCommand1 = String.format("%s%s%s",
				sqlCommand, 
				!TextUtil.isEmpty(whereClause) ? String.format(" WHERE %s", whereClause) : "",
				!TextUtil.isEmpty(orderByClause) ? String.format(" ORDER BY %s", orderByClause) : "");

		AnswerList answers = new AnswerList();
		fillList(answers, sqlCommand1);
		return answers;
	}


	/**
	 * The cursor is closed in finally, even when readEntity throws. onLoaded runs only after the
	 * cursor is closed and the list is filled. Whatever readEntity returns for a row is added to
	 * the list as it is.
	 */
	public void fillList(AnswerList answers, String sqlCommand) {
		Cursor cursor = rawQuery(sqlCommand);
		try {
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					Answer answer = readEntity(cursor);
					answers.add(answer);
				} while (cursor.moveToNext());
			}	            	
		} finally {
		    cursor.close();
		}
		onLoaded(answers);
	}
	
	/**
	 * The bind indexes must follow the column order in INSERT_SQL_PART2, with AnswerTextId last.
	 * An empty text is stored as NULL. ModiTime is always the current device time, not a value
	 * from the answer.
	 */
	public void bindInsertArgs(SQLiteStatement stm, Answer answer) {
		stm.bindLong(1, answer.answerId); 
		if (TextUtil.isEmpty(answer.text)) {
			stm.bindNull(2); 
		} else {
			stm.bindString(2, answer.text); 
		}
		stm.bindLong(3, answer.position); 
		stm.bindString(4, TextUtil.formatDate(answer.regTime, "yyyy-MM-dd'T'HH:mm:ss", "")); 
		stm.bindString(5, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", "")); 
		stm.bindString(6, TextUtil.formatDate(answer.serverTime, "yyyy-MM-dd'T'HH:mm:ss", "")); 
		stm.bindLong(7, answer.answerTextId); 
	}
	
	/**
	 * Indexes 1 to 6 fill the SET list in the order of UPDATE_SQL_PART2. Index 7 is the
	 * AnswerTextId in the WHERE clause, which picks the row to change.
	 */
	public void bindUpdateArgs(SQLiteStatement stm, Answer answer) {
		stm.bindLong(1, answer.answerId); 
		if (TextUtil.isEmpty(answer.text)) {
			stm.bindNull(2); 
		} else {
			stm.bindString(2, answer.text); 
		}
		stm.bindLong(3, answer.position); 
		stm.bindString(4, TextUtil.formatDate(answer.regTime, "yyyy-MM-dd'T'HH:mm:ss", "")); 
		stm.bindString(5, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", "")); 
		stm.bindString(6, TextUtil.formatDate(answer.serverTime, "yyyy-MM-dd'T'HH:mm:ss", "")); 
		stm.bindLong(7, answer.answerTextId); 
	}

	/**
	 * Columns are found by name. A column that is missing from the result or holds NULL leaves the
	 * Answer's default, so queries that select fewer columns still map. The method returns null
	 * when isValid rejects the result.
	 */
	public Answer readEntity(Cursor cursor) {

		Answer answer = new Answer();
		
		int columnIndex;
		columnIndex = cursor.getColumnIndex("AnswerId");
		if (columnIndex > -1 && !cursor.isNull(columnIndex)) {
			answer.answerId = cursor.getInt(columnIndex);
		}
		columnIndex = cursor.getColumnIndex("AnswerText");
		if (columnIndex > -1 && !cursor.isNull(columnIndex)) {
			answer.text = cursor.getString(columnIndex);
		}
		columnIndex = cursor.getColumnIndex("Position");
		if (columnIndex > -1 && !cursor.isNull(columnIndex)) {
			answer.position = cursor.getInt(columnIndex);
		}
		columnIndex = cursor.getColumnIndex("RegTime");
		if (columnIndex > -1 && !cursor.isNull(columnIndex)) {
			answer.regTime = TextUtil.parseDate(cursor.getString(columnIndex), "yyyy-MM-dd'T'HH:mm:ss");
		}
		// ModiTime is parsed but not kept
		columnIndex = cursor.getColumnIndex("ModiTime");
		if (columnIndex > -1 && !cursor.isNull(columnIndex)) {
			TextUtil.parseDate(cursor.getString(columnIndex), "yyyy-MM-dd'T'HH:mm:ss");
		}
		columnIndex = cursor.getColumnIndex("ServerTime");
		if (columnIndex > -1 && !cursor.isNull(columnIndex)) {
			answer.serverTime = TextUtil.parseDate(cursor.getString(columnIndex), "yyyy-MM-dd'T'HH:mm:ss");
		}
		columnIndex = cursor.getColumnIndex("AnswerTextId");
		if (columnIndex > -1 && !cursor.isNull(columnIndex)) {
			answer.answerTextId = cursor.getInt(columnIndex);
		}
		
		if (answer.isValid()) {
			return answer;
		} else {
			return null;
		}
	}	
}
