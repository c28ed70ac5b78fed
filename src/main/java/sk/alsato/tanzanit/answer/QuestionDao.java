/*
 * Reads and writes prf_Question rows as TaggedRecord objects, the questions that belong to a
 * profile. Its fillList turns cursor rows into records with readQuestion. When rowCount is 1, it
 * then stores each question's answer from AnswerDao in the record's tag, which is how
 * ProfileDao.attachQuestions drives it. As in ProfileDao, the insert and update statements are
 * compiled once, cached and released by the close methods.
 */
package sk.alsato.tanzanit.answer;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.f.questionnaires.FormList;
import sk.alsato.tanzanit.f.questionnaires.FormOption;
import sk.alsato.tanzanit.f.questionnaires.RegisterOption;
import sk.alsato.tanzanit.f.questionnaires.TaggedRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class QuestionDao
        extends TableDao
{

	public QuestionDao()
	{
		this(null);
	}

	public QuestionDao(TanzanitDatabase db)
	{
		super.setDatabase(db);
		this.tableName = "prf_Question";
		// Questions come back grouped by profile and, within each profile, in Position order.
		this.defaultOrder = "a.ProfileId, a.Position";
	}

	/**
	 * Does nothing unless rowCount is 1. Runs one AnswerDao.findAnswer per non-null question,
	 * keyed by the question's serverId, and stores the result in tag. Null entries come from
	 * disabled rows that fillList keeps.
	 */
	public void attachAnswers(FormList list)
	{
		if (this.rowCount == 1) {
			AnswerDao adao = new AnswerDao();
			adao.rowCount = 1;
			for (TaggedRecord item : list) {
				if (item == null) {
					continue;
				}
				RegisterOption option = new RegisterOption();
				option.questionId = item.serverId;
				item.tag = adao.findAnswer(option);
			}
		}
	}

	/**
	 * Compiles the INSERT on first use and reuses it until closeInsertStatement is called.
	 * clearBindings stops one question's values from carrying over to the next. Returns the new
	 * row id.
	 */
	public long insertQuestion(TaggedRecord item)
	{
		if (this.insertStatement == null) {
			String sql = "INSERT INTO " + tableName
					+ " (ProfileId,Name,Position,RegTime,ModiTime,ServerTime,QuestionId) VALUES (?,?,?,?,?,?,?)";
			this.insertStatement = database.getDatabase().compileStatement(sql);
		}
		insertStatement.clearBindings();
		bindInsertArgs(insertStatement, item);
		return insertStatement.executeInsert();
	}

	public void closeInsertStatement()
	{
		if (this.insertStatement != null) {
			this.insertStatement.close();
			this.insertStatement = null;
		}
	}

	/**
	 * Matches the row by QuestionId, bound as parameter 7, and returns the count of changed rows,
	 * which is 0 when the question is not stored yet.
	 */
	public int updateQuestion(TaggedRecord item)
	{
		if (this.updateStatement == null) {
			String sql = "UPDATE " + tableName
					+ " SET ProfileId=?,Name=?,Position=?,RegTime=?,ModiTime=?,ServerTime=? WHERE QuestionId=?";
			this.updateStatement = database.getDatabase().compileStatement(sql);
		}
		updateStatement.clearBindings();
		bindUpdateArgs(updateStatement, item);
		return updateStatement.executeUpdateDelete();
	}

	public void closeUpdateStatement()
	{
		if (this.updateStatement != null) {
			this.updateStatement.close();
			this.updateStatement = null;
		}
	}

	/**
	 * A null option gives an empty clause and so no WHERE. Zero or negative profileId, position
	 * and questionId add no filter. For example, profileId 12 alone gives the single condition
	 * a.ProfileId = 12 before buildWhere.
	 */
	public String buildWhereClause(FormOption query)
	{
		ArrayList<String> conditions;
		String where = "";
		if (query != null) {
			conditions = new ArrayList<String>();

			// Conditions.
			if (query.profileId > 0) {
				conditions.add(String.format("a.ProfileId = %d", query.profileId));
			}
			if (!TextUtil.isEmpty(query.text)) {
				String ascii = TextUtil.stripAccents(query.text);
				if (ascii != null) {
					// Escape quotes for the SQL literal.
					ascii = ascii.replace("'", "''");
				}
				conditions.add(String.format("a.NameASCII LIKE '%%%s%%'", ascii));
			}
			if (query.position > 0) {
				conditions.add(String.format("a.Position = %d", query.position));
			}
			if (query.questionId > 0) {
				conditions.add(String.format("a.QuestionId = %d", query.questionId));
			}

			// Build full where clause.
			where = buildWhere(query, conditions);
		}
		return where;
	}

	public FormList findAll(FormOption options)
	{
		return findAllOrdered(options, this.defaultOrder);
	}

	public FormList findAllOrdered(FormOption options, String order)
	{
		String sql;
		String select;

		// Select clause.
		if (!TextUtil.isEmpty(this.customSelect)) {
			select = this.customSelect;
		}
		else {
			select = String.format("SELECT a.* FROM %s a", this.tableName);
		}

		// Build where clause.
		String where = buildWhereClause(options);
		if (TextUtil.isEmpty(where)) {
			where = "";
		}
		else {
			where = String.format(" WHERE %s", where);
		}

		// Build order clause.
		if (TextUtil.isEmpty(order)) {
			order = "";
		}
		else {
			order = String.format(" ORDER BY %s", order);
		}

		// Build full sql.
		sql = String.format("%s%s%s", select, where, order);

		// Read questions.
		FormList list = new FormList();
		fillList(list, sql);
		return list;
	}

	/**
	 * Keeps one entry per row, with null for disabled rows. It closes the cursor in the finally
	 * block and only then runs the answer lookups.
	 */
	public void fillList(FormList list, String sql)
	{
		Cursor cursor = rawQuery(sql);
		try {
			if ((cursor.getCount() > 0) && cursor.moveToFirst()) {
				do {
					TaggedRecord item = readQuestion(cursor);
					list.add(item);
				} while (cursor.moveToNext());
			}
		}
		finally {
			cursor.close();
		}

		// Fill item lists.
		attachAnswers(list);
	}

	/**
	 * Parameter order follows the INSERT columns: status to ProfileId, name to Name (NULL when
	 * empty), level to Position, startDate to RegTime, the current time to ModiTime, endDate to
	 * ServerTime and serverId to QuestionId.
	 */
	public void bindInsertArgs(SQLiteStatement statement, TaggedRecord item)
	{
		// ProfileId,Name,Position,RegTime,ModiTime,ServerTime,QuestionId
		statement.bindLong(1, item.status);
		if (TextUtil.isEmpty(item.name)) {
			statement.bindNull(2);
		}
		else {
			statement.bindString(2, item.name);
		}
		statement.bindLong(3, item.level);
		statement.bindString(4, TextUtil.formatDate(item.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindString(5,
				TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindString(6, TextUtil.formatDate(item.endDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindLong(7, item.serverId);
	}

	/**
	 * Uses the same positions as bindInsertArgs. This fits the UPDATE because QuestionId, its
	 * WHERE key, is parameter 7 there too.
	 */
	public void bindUpdateArgs(SQLiteStatement statement, TaggedRecord item)
	{
		// ProfileId,Name,Position,RegTime,ModiTime,ServerTime,QuestionId
		statement.bindLong(1, item.status);
		if (TextUtil.isEmpty(item.name)) {
			statement.bindNull(2);
		}
		else {
			statement.bindString(2, item.name);
		}
		statement.bindLong(3, item.level);
		statement.bindString(4, TextUtil.formatDate(item.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindString(5,
				TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindString(6, TextUtil.formatDate(item.endDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindLong(7, item.serverId);
	}

	/**
	 * Columns that are missing or NULL leave their fields at default values, and dates are parsed
	 * with the same pattern the binders write. Returns null when isEnabled rejects the record.
	 */
	public TaggedRecord readQuestion(Cursor cursor)
	{
		String format = "yyyy-MM-dd'T'HH:mm:ss";
		TaggedRecord item = new TaggedRecord();

		// Read each field.
		int idx = cursor.getColumnIndex("ProfileId");
		if ((idx > -1) && !cursor.isNull(idx)) {
			item.status = cursor.getInt(idx);
		}

		idx = cursor.getColumnIndex("Name");
		if ((idx > -1) && !cursor.isNull(idx)) {
			item.name = cursor.getString(idx);
		}

		idx = cursor.getColumnIndex("Position");
		if ((idx > -1) && !cursor.isNull(idx)) {
			item.level = cursor.getInt(idx);
		}

		idx = cursor.getColumnIndex("RegTime");
		if ((idx > -1) && !cursor.isNull(idx)) {
			item.startDate = TextUtil.parseDate(cursor.getString(idx), format);
		}

		idx = cursor.getColumnIndex("ModiTime");
		if ((idx > -1) && !cursor.isNull(idx)) {
			TextUtil.parseDate(cursor.getString(idx), format);
		}

		idx = cursor.getColumnIndex("ServerTime");
		if ((idx > -1) && !cursor.isNull(idx)) {
			item.endDate = TextUtil.parseDate(cursor.getString(idx), format);
		}

		idx = cursor.getColumnIndex("QuestionId");
		if ((idx > -1) && !cursor.isNull(idx)) {
			item.serverId = cursor.getInt(idx);
		}

		if (!item.isEnabled()) {
			item = null;
		}
		return item;
	}

}
