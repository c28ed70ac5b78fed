/*
 * Reads and writes rows of prf_PersonAnswerText as PersonAnswerText objects. Reads build a SELECT
 * from customSelect, add a WHERE from a PersonAnswerNote filter and an ORDER BY, and then pass the
 * query to fillList, where readEntry maps each cursor row. Writes either go through
 * toContentValues or reuse INSERT and UPDATE statements that are compiled on first use. Those
 * statements stay open in the inherited insertStatement and updateStatement fields until the
 * matching close method is called. Every write path stamps ModiTime with the current time.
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
import sk.alsato.tanzanit.f.questionnaires.PersonAnswerNote;
import sk.alsato.tanzanit.f.questionnaires.PersonAnswerText;
import sk.alsato.tanzanit.f.questionnaires.PersonAnswerTextList;

/**
 * Data access for prf_PersonAnswerText rows, mapped to PersonAnswerText. Writes go through either
 * cached compiled statements (insertCompiled, update) or ContentValues (insert).
 */
public class PersonAnswerTextDao extends TableDao {
    public PersonAnswerTextDao() {
        this(null);
    }

    public PersonAnswerTextDao(TanzanitDatabase database) {
        setDatabase(database);
        tableName = "prf_PersonAnswerText";
        // The left outer join keeps answer-text rows that have no matching row in prf_AnswerText;
        // for those rows AnswerAnswerText is NULL and readEntry leaves answerAnswerText unset. The
        // alias a is the one that the buildWhere conditions and defaultOrder refer to.
        customSelect = String.format(" SELECT a.*," +
                "         at.AnswerText AS AnswerAnswerText" +
                "    FROM %s a" +
                "    LEFT OUTER JOIN prf_AnswerText at ON at.AnswerTextId = a.AnswerTextId", tableName);
        defaultOrder = "a.rowId";
    }

    /**
     * Hook that fillList calls once the list is filled and the cursor is closed; it does nothing
     * here.
     */
    public void onLoaded(PersonAnswerTextList items) {

    }

    public long insertCompiled(PersonAnswerText data) {
        long id = 0l;
        String sql = "INSERT INTO " + tableName + " (PersonAnswerId,AnswerTextId,AnswerText,RegTime,ModiTime,ServerTime,PersonAnswerTextId) VALUES (?,?,?,?,?,?,?)";
        // The statement is compiled once and then reused, so the SQL string built above only
        // matters on the first call after construction or after closeInsertStatement.
        // PersonAnswerTextId is written explicitly, so the caller supplies the key.
        if (insertStatement == null) {
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        // Drops the values bound by the previous call before bindInsert fills all seven parameters
        // again.
        insertStatement.clearBindings();
        bindInsert(insertStatement, data);
        // executeInsert returns the new row id, or -1 if the insert fails.
        id = insertStatement.executeInsert();
        return id;
    }

    /**
     * Releases the cached insert statement so that the next insertCompiled compiles a fresh one;
     * call it when a batch of inserts is finished.
     */
    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
            insertStatement = null;
        }
    }

    public int update(PersonAnswerText data) {
        int affectedRows = 0;
        String sql = "UPDATE " + tableName + " SET PersonAnswerId=?,AnswerTextId=?,AnswerText=?,RegTime=?,ModiTime=?,ServerTime=? WHERE PersonAnswerTextId=?";
        // Caches the statement the same way insertCompiled does. The row is matched by
        // PersonAnswerTextId, which is bound as parameter 7, so the six SET columns keep the same
        // parameter positions as the insert.
        if (updateStatement == null) {
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        bindUpdate(updateStatement, data);
        // Number of rows changed, which is 0 when no row has the given PersonAnswerTextId.
        affectedRows = updateStatement.executeUpdateDelete();
        return affectedRows;
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
            updateStatement = null;
        }
    }

    /**
     * Adds one condition for each filter id above zero; an id of zero or less places no
     * restriction on that column. For example, personAnswerId 5 with the other ids at 0 gives the
     * single condition a.PersonAnswerId = 5. A null filter yields an empty string, so
     * findByOrdered adds no WHERE.
     */
    public String buildWhere(PersonAnswerNote filter) {
        String whereClause = "";
        if (filter != null) {
            ArrayList<String> wList = new ArrayList<>();
            if (filter.personAnswerId > 0) {
                wList.add(String.format("a.PersonAnswerId = %d", filter.personAnswerId));
            }
            if (filter.answerTextId > 0) {
                wList.add(String.format("a.AnswerTextId = %d", filter.answerTextId));
            }
            if (filter.personAnswerTextId > 0) {
                wList.add(String.format("a.PersonAnswerTextId = %d", filter.personAnswerTextId));
            }
            // Hands the collected conditions to the inherited two-argument buildWhere, which
            // produces the final clause text.
            whereClause = buildWhere(filter, wList);
        }
        return whereClause;
    }

    public void deleteByPersonUser(int personUserId) {
        // Deletes the text rows whose parent answer in prf_PersonAnswer belongs to the given user,
        // with the user id passed as a bound parameter. This statement does not delete the parent
        // answer rows.
        String s = String.format("DELETE FROM %s WHERE PersonAnswerId IN (SELECT PersonAnswerId FROM prf_PersonAnswer WHERE PersonUserId = ?)", tableName);
        database.execute(s, new String[]{String.valueOf(personUserId)});
    }

    public PersonAnswerTextList findBy(PersonAnswerNote filter) {
        return findByOrdered(filter, defaultOrder);
    }

    public PersonAnswerTextList findByOrdered(PersonAnswerNote filter, String order) {
        String s = "";
        // Falls back to a plain select of the table under alias a when customSelect is empty; the
        // constructor sets customSelect, so the join is used unless the field is changed later.
        s += !TextUtil.isEmpty(customSelect)
                ?
                customSelect
                : String.format("SELECT a.* FROM %s a", tableName);
        String w = buildWhere(filter);
        // An empty order string becomes null, so the check below drops the ORDER BY clause.
        order = TextUtil.isEmpty(order)
                ?
                null
                : order;
        // The query is the select, then WHERE with the built conditions, then ORDER BY, and each
        // clause is left out when it is empty. With the default order and a filter of
        // personAnswerId 5, the query ends in WHERE followed by the built condition and then ORDER
        // BY a.rowId.
        String sql = String.format("%s%s%s",
                s,
                TextUtil.isEmpty(w)
                        ?
                        ""
                        : String.format(" WHERE %s", w),
                TextUtil.isEmpty(order)
                        ?
                        ""
                        : String.format(" ORDER BY %s", order));
        PersonAnswerTextList list = new PersonAnswerTextList();
        fillList(list, sql);
        return list;
    }

    public void fillList(PersonAnswerTextList list, String sql) {
        Cursor cur = rawQuery(sql);
        // The finally block closes the cursor even if readEntry throws, and onLoaded runs only
        // after that close.
        try {
            // looping through all rows and adding to list
            if ((cur.getCount() > 0)) {
                if (cur.moveToFirst()) {
                    do {
                        list.add(readEntry(cur));
                    } while (cur.moveToNext());
                }
            }

        } finally {
            cur.close();
        }
        onLoaded(list);
    }

    /**
     * Respects ignoredColumns, unlike insertCompiled. The row id returned by SQLiteDatabase.insert (-1 on
     * error) is narrowed to int.
     */
    public int insert(PersonAnswerText data) {
        int id = 0;
        ContentValues values = toContentValues(data, true);
        id = (int) database.getDatabase().insert(tableName, null, values);
        return id;
    }

    /**
     * The indexes must follow the column list in insertCompiled: PersonAnswerId, AnswerTextId,
     * AnswerText, RegTime, ModiTime, ServerTime, PersonAnswerTextId. An empty answer text is
     * stored as NULL, not "".
     */
    public void bindInsert(SQLiteStatement statement, PersonAnswerText data) {
        statement.bindLong(1, data.personAnswerId);
        statement.bindLong(2, data.answerTextId);
        if (TextUtil.isEmpty(data.answerText)) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, data.answerText);
        }
        // RegTime and ServerTime are passed from the object as they are, unlike toContentValues,
        // which substitutes the current time when they are null. ModiTime is always the moment of
        // binding.
        statement.bindString(4, TextUtil.formatDate(data.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(5, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(6, TextUtil.formatDate(data.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(7, data.personAnswerTextId);
    }

    /**
     * Uses the same seven positions as bindInsert, because the UPDATE sets the same six columns in
     * the same order and binds PersonAnswerTextId last for the WHERE clause.
     */
    public void bindUpdate(SQLiteStatement statement, PersonAnswerText data) {
        statement.bindLong(1, data.personAnswerId);
        statement.bindLong(2, data.answerTextId);
        if (TextUtil.isEmpty(data.answerText)) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, data.answerText);
        }
        statement.bindString(4, TextUtil.formatDate(data.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(5, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(6, TextUtil.formatDate(data.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(7, data.personAnswerTextId);
    }

    /**
     * Builds the values for insert and skips any column listed in the inherited ignoredColumns;
     * when ignoredColumns is null, all seven columns are included. Unlike the bind methods, this
     * path stores an empty answer text as given rather than as NULL.
     */
    public ContentValues toContentValues(PersonAnswerText data, boolean forInsert) {
        ContentValues values = new ContentValues();
        if (ignoredColumns == null || !ignoredColumns.contains("PersonAnswerId"))
        {
            values.put("PersonAnswerId", data.personAnswerId);
        }
        if (ignoredColumns == null || !ignoredColumns.contains("AnswerTextId"))
        {
            values.put("AnswerTextId", data.answerTextId);
        }
        if (ignoredColumns == null || !ignoredColumns.contains("AnswerText"))
        {
            values.put("AnswerText", data.answerText);
        }
        if (ignoredColumns == null || !ignoredColumns.contains("RegTime"))
        {
            // A null regTime becomes the current time here, so rows inserted through ContentValues
            // always get a RegTime value; ServerTime below follows the same rule.
            values.put("RegTime", TextUtil.formatDate(data.regTime == null ? Calendar.getInstance().getTime() : data.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if (ignoredColumns == null || !ignoredColumns.contains("ModiTime"))
        {
            values.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if (ignoredColumns == null || !ignoredColumns.contains("ServerTime"))
        {
            values.put("ServerTime", TextUtil.formatDate(data.serverTime == null ? Calendar.getInstance().getTime() : data.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if (ignoredColumns == null || !ignoredColumns.contains("PersonAnswerTextId"))
        {
            values.put("PersonAnswerTextId", data.personAnswerTextId);
        }
        return values;
    }

    /**
     * Looks up each column by name, so it works on both the joined customSelect and a plain
     * select. A missing column (index -1) or a NULL value leaves the field at its default. Returns
     * null when isValid() on the built object is false.
     */
    public PersonAnswerText readEntry(Cursor c) {
        PersonAnswerText question = new PersonAnswerText();
        int idx;
        idx = c.getColumnIndex("PersonAnswerId");
        if (idx > -1 && !c.isNull(idx)) {
            question.personAnswerId = c.getInt(idx);
        }
        idx = c.getColumnIndex("AnswerTextId");
        if (idx > -1 && !c.isNull(idx)) {
            question.answerTextId = c.getInt(idx);
        }
        idx = c.getColumnIndex("AnswerText");
        if (idx > -1 && !c.isNull(idx)) {
            question.answerText = c.getString(idx);
        }
        idx = c.getColumnIndex("RegTime");
        if (idx > -1 && !c.isNull(idx)) {
            question.regTime = TextUtil.parseDate(c.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
        }
        idx = c.getColumnIndex("ModiTime");
        if (idx > -1 && !c.isNull(idx)) {
            question.modiTime = TextUtil.parseDate(c.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
        }
        idx = c.getColumnIndex("ServerTime");
        if (idx > -1 && !c.isNull(idx)) {
            question.serverTime = TextUtil.parseDate(c.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
        }
        idx = c.getColumnIndex("PersonAnswerTextId");
        if (idx > -1 && !c.isNull(idx)) {
            question.personAnswerTextId = c.getInt(idx);
        }

        // This column is present only when the query joins prf_AnswerText, as customSelect does.
        idx = c.getColumnIndex("AnswerAnswerText");
        if (idx > -1 && !c.isNull(idx)) {
            question.answerAnswerText = c.getString(idx);
        }

        if (question.isValid()) {
            return question;
        }
        return null;
    }

}
