/*
 * Reads and writes prf_Profile rows as NamedRecord objects and builds the profile list offered to
 * a user. Every query is SQL text run through fillList. fillList turns each row into a record with
 * readProfile. When rowCount is 1, it then loads each profile's questions through QuestionDao,
 * which loads their answers in turn. Inserts and updates each reuse one compiled statement until
 * the matching close method releases it.
 */
package sk.alsato.tanzanit.answer;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.f.questionnaires.FormList;
import sk.alsato.tanzanit.f.questionnaires.FormOption;
import sk.alsato.tanzanit.f.questionnaires.NamedRecord;
import sk.alsato.tanzanit.f.questionnaires.NamedRecordList;
import sk.alsato.tanzanit.f.questionnaires.ProfileDialogInfo;
import sk.alsato.tanzanit.f.questionnaires.SearchQuery;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ProfileDao
        extends TableDao
{

	public ProfileDao()
	{
		this(null);
	}

	public ProfileDao(TanzanitDatabase db)
	{
		super.setDatabase(db);
		// Queries alias this table as a, which is why defaultOrder and every condition use the a.
		// prefix.
		this.tableName = "prf_Profile";
		this.defaultOrder = "a.Name";
	}

	/**
	 * Does nothing unless rowCount is 1. Each non-null profile gets the questions whose ProfileId
	 * equals its serverId; the nulls come from disabled rows that fillList keeps. Setting rowCount
	 * to 1 on the QuestionDao makes it attach answers to those questions too.
	 */
	public void attachQuestions(NamedRecordList list)
	{
		if (this.rowCount == 1) {
			QuestionDao qdao = new QuestionDao();
			qdao.rowCount = 1;
			for (NamedRecord item : list) {
				if (item == null) {
					continue;
				}
				FormOption option = new FormOption();
				option.profileId = item.serverId;
				FormList questions = qdao.findAll(option);
				item.items = questions;
			}
		}
	}

	/**
	 * The INSERT is compiled on first use and reused until closeInsertStatement is called.
	 * clearBindings drops the previous row's values before the new ones are bound. Returns the new
	 * row id.
	 */
	public long insertProfile(NamedRecord item)
	{
		if (this.insertStatement == null) {
			String sql = "INSERT INTO " + tableName
					+ " (TypeId,Name,RegTime,ModiTime,State,ServerTime,ProfileId) VALUES (?,?,?,?,?,?,?)";
			this.insertStatement = database.getDatabase().compileStatement(sql);
		}
		insertStatement.clearBindings();
		bindInsertArgs(insertStatement, item);
		return insertStatement.executeInsert();
	}

	/**
	 * Nulling the field makes the next insertProfile compile a fresh statement rather than reuse a
	 * closed one.
	 */
	public void closeInsertStatement()
	{
		if (this.insertStatement != null) {
			this.insertStatement.close();
			this.insertStatement = null;
		}
	}

	/**
	 * Cached the same way as the insert. The row is matched by ProfileId, which is bound as
	 * parameter 7. Returns the number of changed rows, which is 0 when no row has that ProfileId.
	 */
	public int updateProfile(NamedRecord item)
	{
		if (this.updateStatement == null) {
			String sql = "UPDATE " + tableName
					+ " SET TypeId=?,Name=?,RegTime=?,ModiTime=?,State=?,ServerTime=? WHERE ProfileId=?";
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
	 * A null query gives an empty string, so findAllOrdered adds no WHERE. The query fields map to
	 * columns as follows: pageIndex to TypeId, limit to State and pageSize to ProfileId. For
	 * example, pageIndex 3 with text abc gives a.TypeId = 3 and, if stripAccents leaves abc
	 * unchanged, a.NameASCII LIKE '%abc%', where the doubled %% in the format become the %
	 * wildcards.
	 */
	public String buildWhereClause(SearchQuery query)
	{
		ArrayList<String> conditions;
		String where = "";
		if (query != null) {
			conditions = new ArrayList<String>();

			// Conditions.
			if (query.pageIndex > 0) {
				conditions.add(String.format("a.TypeId = %d", query.pageIndex));
			}
			if (!TextUtil.isEmpty(query.text)) {
				String ascii = TextUtil.stripAccents(query.text);
				if (ascii != null) {
					// Escape quotes for the SQL literal.
					ascii = ascii.replace("'", "''");
				}
				conditions.add(String.format("a.NameASCII LIKE '%%%s%%'", ascii));
			}
			// Zero counts as a filter here, so limit must be negative to leave State unfiltered.
			if (query.limit >= 0) {
				conditions.add(String.format("a.State = %d", query.limit));
			}
			if (query.pageSize > 0) {
				conditions.add(String.format("a.ProfileId = %d", query.pageSize));
			}

			// Build full where clause.
			where = buildWhere(query, conditions);
		}
		return where;
	}

	public NamedRecordList findAll(SearchQuery options)
	{
		return findAllOrdered(options, this.defaultOrder);
	}

	/**
	 * When customSelect is set, it replaces the default select and must alias the table as a for
	 * the conditions to resolve. WHERE and ORDER BY are added only when they are non-empty. For
	 * example, a null query with the default order gives SELECT a.* FROM prf_Profile a ORDER BY
	 * a.Name.
	 */
	public NamedRecordList findAllOrdered(SearchQuery options, String order)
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

		// Read profiles.
		NamedRecordList list = new NamedRecordList();
		fillList(list, sql);
		return list;
	}

	/**
	 * buildWhereClause turns pageSize into the ProfileId filter. Returns null when nothing matches
	 * or when the matching row is disabled.
	 */
	public NamedRecord findById(int id)
	{
		SearchQuery options = new SearchQuery();
		options.pageSize = id;
		return findFirst(options);
	}

	/**
	 * With no order, the first row is whichever one SQLite returns first, and the entry may be
	 * null if that row is disabled.
	 */
	public NamedRecord findFirst(SearchQuery options)
	{
		NamedRecordList list = findAllOrdered(options, null);
		return (list.size() > 0 ? list.get(0) : null);
	}

	/**
	 * Each row adds one entry, with null for rows that readProfile rejects. The getCount check
	 * skips moveToFirst on an empty result. The finally block closes the cursor even if reading
	 * throws, and questions are loaded only after the cursor is closed.
	 */
	public void fillList(NamedRecordList list, String sql)
	{
		Cursor cursor = rawQuery(sql);
		try {
			if ((cursor.getCount() > 0) && cursor.moveToFirst()) {
				do {
					NamedRecord item = readProfile(cursor);
					list.add(item);
				} while (cursor.moveToNext());
			}
		}
		finally {
			cursor.close();
		}

		// Fill item lists.
		attachQuestions(list);
	}

	/**
	 * Parameters follow the INSERT column order: status to TypeId, name to Name (NULL when empty),
	 * startDate to RegTime, level to State, endDate to ServerTime and serverId to ProfileId. Dates
	 * are written in the same pattern that readProfile parses.
	 */
	public void bindInsertArgs(SQLiteStatement statement, NamedRecord item)
	{
		// TypeId,Name,RegTime,ModiTime,State,ServerTime,ProfileId
		statement.bindLong(1, item.status);
		if (TextUtil.isEmpty(item.name)) {
			statement.bindNull(2);
		}
		else {
			statement.bindString(2, item.name);
		}
		statement.bindString(3, TextUtil.formatDate(item.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		// ModiTime always gets the time of the write, not a value from the record.
		statement.bindString(4,
				TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindLong(5, item.level);
		statement.bindString(6, TextUtil.formatDate(item.endDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindLong(7, item.serverId);
	}

	/**
	 * Uses the same positions as bindInsertArgs. This fits the UPDATE because its SET list keeps
	 * that column order and ProfileId, the WHERE key, is parameter 7.
	 */
	public void bindUpdateArgs(SQLiteStatement statement, NamedRecord item)
	{
		// TypeId,Name,RegTime,ModiTime,State,ServerTime,ProfileId
		statement.bindLong(1, item.status);
		if (TextUtil.isEmpty(item.name)) {
			statement.bindNull(2);
		}
		else {
			statement.bindString(2, item.name);
		}
		statement.bindString(3, TextUtil.formatDate(item.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindString(4,
				TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindLong(5, item.level);
		statement.bindString(6, TextUtil.formatDate(item.endDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
		statement.bindLong(7, item.serverId);
	}

	/**
	 * Columns that are missing or NULL leave their fields at default values, so a customSelect
	 * with fewer columns still yields records. Returns null when isEnabled rejects the record.
	 */
	public NamedRecord readProfile(Cursor cursor)
	{
		String format = "yyyy-MM-dd'T'HH:mm:ss";
		NamedRecord item = new NamedRecord();

		// Read each field.
		int idx = cursor.getColumnIndex("TypeId");
		if ((idx > -1) && !cursor.isNull(idx)) {
			item.status = cursor.getInt(idx);
		}

		idx = cursor.getColumnIndex("Name");
		if ((idx > -1) && !cursor.isNull(idx)) {
			item.name = cursor.getString(idx);
		}

		idx = cursor.getColumnIndex("RegTime");
		if ((idx > -1) && !cursor.isNull(idx)) {
			item.startDate = TextUtil.parseDate(cursor.getString(idx), format);
		}

		idx = cursor.getColumnIndex("ModiTime");
		if ((idx > -1) && !cursor.isNull(idx)) {
			TextUtil.parseDate(cursor.getString(idx), format);
		}

		idx = cursor.getColumnIndex("State");
		if ((idx > -1) && !cursor.isNull(idx)) {
			item.level = cursor.getInt(idx);
		}

		idx = cursor.getColumnIndex("ServerTime");
		if ((idx > -1) && !cursor.isNull(idx)) {
			item.endDate = TextUtil.parseDate(cursor.getString(idx), format);
		}

		idx = cursor.getColumnIndex("ProfileId");
		if ((idx > -1) && !cursor.isNull(idx)) {
			item.serverId = cursor.getInt(idx);
		}

		if (!item.isEnabled()) {
			item = null;
		}
		return item;
	}

	/**
	 * Lists profiles with State 0 that match the dialog's profile, type, text, sale line and
	 * register or person filters, ordered by name. The user's sale lines are read first, through
	 * TanzanitDatabase.instance rather than this DAO's database.
	 */
	public NamedRecordList findAvailableProfiles(ProfileDialogInfo profileDialogInfo)
	{
		String sql;
		TanzanitDatabase tdb = TanzanitDatabase.instance;
		int userId = profileDialogInfo.userId;
		// Sale lines assigned to the user's positions.
		String sps = String.format(
				" SELECT p.SaleLineId" + "    FROM sl_Position p" + "    INNER JOIN sl_PositionUser pu ON pu.PositionId = p.PositionId"
						+ "    WHERE pu.UserId = %s", userId);
		ArrayList<Integer> saleLineIds = tdb.queryIntList(sps, null);
		ArrayList<String> conditions = new ArrayList<>();
		ArrayList<String> joins = new ArrayList<>();

		String saleLines = null;
		if (saleLineIds != null && saleLineIds.size() > 0) {
			saleLines = TextUtils.join(",", saleLineIds);
		}

		// toIdList normalizes these lists before they go inside IN (...) clauses.
		String registerSpecIds = toIdList(profileDialogInfo.registerSpecIds);
		String registerTypeIds = toIdList(profileDialogInfo.registerTypeIds);
		String personSpecIds = toIdList(profileDialogInfo.personSpecIds);
		String personTypeIds = toIdList(profileDialogInfo.personTypeIds);
		int profileId = profileDialogInfo.profileId;
		if (profileId > 0) {
			conditions.add(String.format("a.ProfileId = %s", profileId));
		}

		int typeId = profileDialogInfo.typeId;
		if (typeId > 0) {
			conditions.add(String.format("a.TypeId = %s", typeId));
		}

		String text = profileDialogInfo.text;
		if (!TextUtil.isEmpty(text)) {
			String ascii = TextUtil.stripAccentsLower(text);
			if (ascii != null) {
				// Escape quotes for the SQL literal.
				ascii = ascii.replace("'", "''");
			}
			conditions.add(String.format("a.NameASCII LIKE '%%%s%%'", ascii));
		}

		// A profile passes when it has no sale line or has one of the user's sale lines. When the
		// user has no sale lines, this becomes (sl.SaleLineId is null ).
		conditions.add(String.format("(sl.SaleLineId is null %s)", (TextUtil.isEmpty(saleLines) ? "" :
				String.format("OR sl.SaleLineId in (%s)", saleLines))));

		// Register ids take precedence, and person ids are then ignored. When neither is given,
		// only profiles whose register and person spec and type columns are all null pass.
		if ((TextUtil.isEmpty(registerSpecIds) && TextUtil.isEmpty(registerTypeIds))) {
			if ((TextUtil.isEmpty(personSpecIds) && TextUtil.isEmpty(personTypeIds))) {
				List<String> aList = new ArrayList<>();
				aList.add("rs.SpecId is null and rt.TypeId is null and " +
						"ps.SpecId is null and pt.TypeId is null");
				conditions.add(String.format("(%s)", aList.size() > 0 ? TextUtils.join(" OR ", aList) : ""));
			}
			else {
				// Accepts rows where spec and type both match, where one matches and the other is
				// null, or where all four register and person spec and type columns are null. The
				// first alternative is added only when both lists are given.
				List<String> aList = new ArrayList<>();
				if (!TextUtil.isEmpty(personSpecIds) && !TextUtil.isEmpty(personTypeIds)) {
					aList.add(String.format("(ps.SpecId in (%s) and pt.TypeId in (%s))",
							personSpecIds, personTypeIds));
				}
				if (!TextUtil.isEmpty(personTypeIds)) {
					aList.add(String.format(
							"(ps.SpecId is null and pt.TypeId in (%s))", personTypeIds));
				}
				if (!TextUtil.isEmpty(personSpecIds)) {
					aList.add(String.format(
							"(ps.SpecId in (%s) and pt.TypeId is null)", personSpecIds));
				}
				aList.add(String.format("(ps.SpecId is null and pt.TypeId is null and " +
						"rs.SpecId is null and rt.TypeId is null)"));
				conditions.add(String.format("(%s)", aList.size() > 0 ? TextUtils.join(" OR ", aList) : ""));
			}
		}
		else {
			// Example: registerSpecIds 5 alone gives ((rs.SpecId in (5) and rt.TypeId is null) OR
			// (rs.SpecId is null and rt.TypeId is null and ps.SpecId is null and pt.TypeId is
			// null)).
			List<String> aList = new ArrayList<>();
			if (!TextUtil.isEmpty(registerSpecIds) && !TextUtil.isEmpty(registerTypeIds)) {
				aList.add(String.format(
						"(rs.SpecId in (%s) and rt.TypeId in (%s))", registerSpecIds, registerTypeIds));
			}
			if (!TextUtil.isEmpty(registerTypeIds)) {
				aList.add(String.format(
						"(rs.SpecId is null and rt.TypeId in (%s))", registerTypeIds));
			}
			if (!TextUtil.isEmpty(registerSpecIds)) {
				aList.add(String.format(
						"(rs.SpecId in (%s) and rt.TypeId is null)", registerSpecIds));
			}
			aList.add(String.format("(rs.SpecId is null and rt.TypeId is null and " +
					"ps.SpecId is null and pt.TypeId is null)"));
			conditions.add(String.format("(%s)", aList.size() > 0 ? TextUtils.join(" OR ", aList) : ""));
		}

		conditions.add(String.format("a.State = %s", 0));

		String where = buildWhere(profileDialogInfo, conditions);
		// The left joins produce one inner row per combination of sale line, spec and type, and
		// the WHERE tests each row. Joining back to prf_Profile with distinct keeps each profile
		// once if any of its combinations passes.
		sql = String.format(
				"select distinct a.*" + "   from prf_Profile a" + "   inner join (" +
						"               select a.*," +
						"                      sl.SaleLineId," +
						"                      ps.SpecId pSpecId," +
						"                      pt.TypeId pTypeId," +
						"                      rs.SpecId rSpecId," +
						"                      rt.TypeId rTypeId" +
						"                 from prf_Profile a" +
						"                 left join sl_Profile sl on sl.ProfileId = a.ProfileId" +
						"                 left join prf_PersonSpec ps on ps.ProfileId = a.ProfileId" +
						"                 left join prf_PersonType pt on pt.ProfileId = a.ProfileId" +
						"                 left join prf_RegisterSpec rs on rs.ProfileId = a.ProfileId" +
						"                 left join prf_RegisterType rt on rt.ProfileId = a.ProfileId" +
						"                 %s" +
						"                 %s" +
						"              ) p on p.ProfileId = a.ProfileId" +
						"   order by a.Name", TextUtils.join(" ", joins), (!TextUtil.isEmpty(where) ? String.format(" WHERE %s", where) : ""));
		NamedRecordList list = new NamedRecordList();
		fillList(list, sql);
		return list;
	}

	/**
	 * Keeps only entries that parse as long numbers and rewrites them in canonical form. For
	 * example, " 4, x,07 ," becomes "4,7". Null or empty input is returned unchanged.
	 */
	private static String toIdList(String ids)
	{
		if (TextUtil.isEmpty(ids)) {
			return ids;
		}
		List<String> values = new ArrayList<>();
		for (String part : ids.split(",")) {
			String value = part.trim();
			if (value.isEmpty()) {
				continue;
			}
			try {
				values.add(String.valueOf(Long.parseLong(value)));
			}
			catch (NumberFormatException e) {
				// Skip entries that are not numeric ids.
			}
		}
		return TextUtils.join(",", values);
	}

}
