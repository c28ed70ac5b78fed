/*
 * Reads and writes rows of the prf_PersonAnswer SQLite table, together with the text answers
 * stored for each answer row. Queries start from customSelect, which joins each answer to its
 * person-user, profile, person, question and user rows. A WHERE clause is built from a
 * PersonAnswerDetail or an AnswerOption, and an ORDER BY is added after it. fillList runs the
 * query, maps each row through readRow and then loads the text answers. Insert and update keep a
 * compiled statement in a field and reuse it until the matching close method is called.
 */
package sk.alsato.tanzanit.answer;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.f.questionnaires.AnswerOption;
import sk.alsato.tanzanit.f.questionnaires.PersonAnswer;
import sk.alsato.tanzanit.f.questionnaires.PersonAnswerDetail;
import sk.alsato.tanzanit.f.questionnaires.PersonAnswerList;
import sk.alsato.tanzanit.f.questionnaires.PersonAnswerNote;
import sk.alsato.tanzanit.prefs.AppPrefs;

public class PersonAnswerDao extends TableDao {

    public PersonAnswerDao() {
        this(null);
    }

    public PersonAnswerDao(TanzanitDatabase database) {
        super();
        setDatabase(database);
        // tabulka
        this.tableName = "prf_PersonAnswer";
        // Orders by profile, then person, then question position, then row insertion order; the
        // aliases pu, q and a are the ones declared in customSelect below.
        this.defaultOrder = "pu.ProfileId, pu.PersonId, q.Position, a.QuestionId, a.rowId";
        // The table under query gets the alias a, and buildWhere writes its conditions against
        // that alias. The joined aliases pu, pp, p, q and u are the ones findByQuery filters and
        // sorts on.
        this.customSelect = String.format(" SELECT a.*, " +
                        "        pu.ProfileId, pu.PersonId, pu.UserId, " +
                        "        pp.Name AS ProfileName, " +
                        "        p.LastName || ' ' ||  p.FirstName AS PersonName, " +
                        "        q.Name AS QuestionName, " +
                        "        u.FirstName AS UserFirstName, u.LastName AS UserLastName " +
                        "   FROM %s a " +
                        "   INNER JOIN prf_PersonUser pu ON pu.PersonUserId = a.PersonUserId " +
                        "   INNER JOIN prf_Profile pp ON pp.ProfileId = pu.ProfileId " +
                        "   INNER JOIN reg_Person p ON p.PersonId = pu.PersonId " +
                        "   INNER JOIN prf_Question q ON q.QuestionId = a.QuestionId " +
                        "   INNER JOIN usr_User u ON u.UserId = pu.UserId"
                , tableName);
    }

    /**
     * Runs one PersonAnswerTextDao lookup per item, keyed by a note whose personAnswerId is the
     * answer id, and stores the result in answerTexts. It returns at once unless rowCount is
     * exactly 1.
     */
    public void attachChildren(PersonAnswerList items) {
        if (this.rowCount != 1) return;
        // Built without a database argument, whereas deleteByPersonUser passes this DAO's database
        // to the text DAO.
        PersonAnswerTextDao dao = new PersonAnswerTextDao();
        PersonAnswerNote note;
        for (PersonAnswer item : items) {
            note = new PersonAnswerNote();
            note.personAnswerId = item.answerId;
            item.answerTexts = dao.findBy(note);
        }
    }

    public long insert(PersonAnswer item) {

        // The statement is compiled on the first call and then cached; later calls reuse it until
        // closeInsertStatement sets the field back to null.
        if (this.insertStatement == null) {
            String sql = "INSERT INTO " + this.tableName +
                    " (PersonUserId,QuestionId,Share,RegTime,ModiTime,ServerTime,PersonAnswerId) " +
                    "VALUES (?,?,?,?,?,?,?)";
            this.insertStatement = this.database.getDatabase().compileStatement(sql);
        }
        // Clears the values left from the previous item before the seven placeholders are bound
        // again.
        this.insertStatement.clearBindings();

        this.bindInsert(this.insertStatement, item);

        // Returns the new row id, or -1 when SQLiteStatement.executeInsert reports a failure.
        return this.insertStatement.executeInsert();
    }

    /**
     * Closes the cached insert statement; call it once a series of insert calls is done.
     */
    public void closeInsertStatement() {
        if (this.insertStatement != null) {
            this.insertStatement.close();
            this.insertStatement = null;
        }
    }

    public int update(PersonAnswer item) {

        // Compiled once and cached in the same way as the insert statement; closeUpdateStatement
        // releases it.
        if (this.updateStatement == null) {
            String sql = "UPDATE " + this.tableName +
                    " SET PersonUserId=?,QuestionId=?,Share=?,RegTime=?,ModiTime=?,ServerTime=?" +
                    " WHERE PersonAnswerId=?";
            this.updateStatement = this.database.getDatabase().compileStatement(sql);
        }
        this.updateStatement.clearBindings();

        // bindUpdate puts answerId into parameter 7, which is the WHERE PersonAnswerId
        // placeholder, so the id selects the row and is not written.
        this.bindUpdate(this.updateStatement, item);

        // Returns the number of rows changed, which is 0 when no row has that PersonAnswerId.
        return this.updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (this.updateStatement != null) {
            this.updateStatement.close();
            this.updateStatement = null;
        }
    }

    /**
     * Adds a condition only for fields greater than zero, so a zero or negative value leaves that
     * column unfiltered, and a null detail gives an empty string. Example: personUserId 5 and
     * questionId 0 yield only "a.PersonUserId = 5", which the inherited overload turns into the
     * final text.
     */
    public String buildWhere(PersonAnswerDetail detail) {
        String result = "";
        if (detail == null) return result;

        ArrayList<String> where = new ArrayList<String>();
        if (detail.personUserId > 0) {
            where.add(String.format("a.PersonUserId = %d", detail.personUserId));
        }
        if (detail.questionId > 0) {
            where.add(String.format("a.QuestionId = %d", detail.questionId));
        }
        if (detail.share > 0) {
            where.add(String.format("a.Share = %d", detail.share));
        }

        if (detail.answerId > 0) {
            where.add(String.format("a.PersonAnswerId = %d", detail.answerId));
        }

        return buildWhere(detail, where);
    }

    /**
     * Vymaze zaznam(y) z tabulky podla personUserId.
     *
     * @param personUserId Id synchronizovaneho personUser zaznamu.
     */
    public void deleteByPersonUser(int personUserId) {
        // najprv odstranim textove odpovede
        PersonAnswerTextDao dao = new PersonAnswerTextDao(database);
        // Runs before the answer DELETE, so the text rows are handled while the answer rows for
        // this personUserId still exist.
        dao.deleteByPersonUser(personUserId);
        // teraz odstranim odpovedi
        database.execute(String.format("DELETE FROM %s WHERE PersonUserId = ?", tableName),
                new String[] { String.valueOf(personUserId) });
    }

    public PersonAnswerList findAll(PersonAnswerDetail detail) {
        return this.findOrdered(detail, this.defaultOrder);
    }

    /**
     * Joins the select, an optional WHERE and an optional ORDER BY. The WHERE is added only when
     * buildWhere returns non-empty text. An empty order string is turned into null, so no ORDER BY
     * is added.
     */
    public PersonAnswerList findOrdered(PersonAnswerDetail detail, String order) {
        PersonAnswerList list = new PersonAnswerList();

        String query;

        // pokial je nastavene custom select
        String select = (!TextUtil.isEmpty(this.customSelect)) ?
                this.customSelect : String.format("SELECT a.* FROM %s a", this.tableName);

        String where = this.buildWhere(detail);
        if (TextUtil.isEmpty(order)) order = null;

        query = String.format("%s%s%s", select,
                (!TextUtil.isEmpty(where)) ? String.format(" WHERE %s", where) : "",
                (!TextUtil.isEmpty(order)) ? String.format(" ORDER BY %s", order) : "");

        // fillList also attaches the text answers to the items, so callers get them without a
        // second call.
        fillList(list, query);

        return list;
    }

    /**
     * The cursor is closed in the finally block even when readRow throws. The children are
     * attached only after the cursor is closed.
     */
    public void fillList(PersonAnswerList list, String query) {
        Cursor cursor = this.rawQuery(query);
        try {
            // An empty result skips the loop, and the list passed in is left as it was.
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        list.add(readRow(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            cursor.close();
        }

        attachChildren(list);
    }

    /**
     * Inserts through ContentValues, so columns in ignoredColumns are left out. The text answers
     * are saved only when the row id returned by SQLiteDatabase.insert is neither 0 nor -1. The
     * long row id is cast to int.
     */
    public int insertValues(PersonAnswer item) {
        int rowid = 0;

        ContentValues values = toContentValues(item, true);

        rowid = (int)this.database.getDatabase().insert(this.tableName, null, values);
        if (rowid != 0 && rowid != -1) { // vypaduva, ze sa vkladalo
            saveChildren(item);
        }

        return rowid;
    }

    /* ulozi odpovede vlozeneho zaznamu */
    public void saveChildren(PersonAnswer item) {
        if (item.answerTexts != null) {
            item.answerTexts.saveAll(this.database, item.answerId);
        }
    }

    /**
     * Parameters follow the column list in insert, with PersonAnswerId bound last as parameter 7.
     * ModiTime is always the current clock time, whatever item.modiTime holds. All dates use the
     * format yyyy-MM-dd'T'HH:mm:ss.
     */
    public void bindInsert(SQLiteStatement statement, PersonAnswer item) {

        statement.bindLong(1, item.personUserId);
        statement.bindLong(2, item.questionId);
        statement.bindLong(3, item.share);
        statement.bindString(4, TextUtil.formatDate(item.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(5, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(6, TextUtil.formatDate(item.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(7, item.answerId);
    }

    /**
     * Binds the same values in the same order as bindInsert, because the UPDATE lists its SET
     * columns in that order and puts the id in the WHERE.
     */
    public void bindUpdate(SQLiteStatement statement, PersonAnswer item) {

        statement.bindLong(1, item.personUserId);
        statement.bindLong(2, item.questionId);
        statement.bindLong(3, item.share);
        statement.bindString(4, TextUtil.formatDate(item.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(5, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(6, TextUtil.formatDate(item.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(7, item.answerId);
    }

    /**
     * Each column is left out when ignoredColumns names it; a null ignoredColumns keeps all of
     * them. Unlike the bind methods, a null regTime or serverTime is replaced here by the current
     * time.
     */
    public ContentValues toContentValues(PersonAnswer item, boolean allColumns) {
        ContentValues values = new ContentValues();

        if ((this.ignoredColumns == null) || (!this.ignoredColumns.contains("PersonUserId"))) {
            values.put("PersonUserId", item.personUserId);
        }
        if ((this.ignoredColumns == null) || (!this.ignoredColumns.contains("QuestionId"))) {
            values.put("QuestionId", item.questionId);
        }
        if ((this.ignoredColumns == null) || (!this.ignoredColumns.contains("Share"))) {
            values.put("Share", item.share);
        }
        if ((this.ignoredColumns == null) || (!this.ignoredColumns.contains("RegTime"))) {
            // Example: regTime null at 14:05:09 on a given day gives the string "<that
            // day>T14:05:09".
            values.put("RegTime", TextUtil.formatDate( ((item.regTime == null) ? Calendar.getInstance().getTime() : item.regTime ), "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if ((this.ignoredColumns == null) || (!this.ignoredColumns.contains("ModiTime"))) {
            values.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if ((this.ignoredColumns == null) || (!this.ignoredColumns.contains("ServerTime"))) {
            values.put("ServerTime", TextUtil.formatDate( ((item.serverTime == null) ? Calendar.getInstance().getTime() : item.serverTime ), "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if ((this.ignoredColumns == null) || (!this.ignoredColumns.contains("PersonAnswerId"))) {
            values.put("PersonAnswerId", item.answerId);
        }

        return values;
    }

    /**
     * Looks up each column by name and sets a field only when the column is present and not NULL.
     * This lets the method read both plain "a.*" rows, which lack ProfileId, ProfileName and
     * QuestionName, and the joined customSelect rows.
     */
    public PersonAnswer readRow(Cursor cursor) {
        PersonAnswer item = new PersonAnswer();

        int index = -1;
        // PersonUserId
        index = cursor.getColumnIndex("PersonUserId");
        // getColumnIndex returns -1 for a column that the result set does not contain.
        if ((index > -1) && (!cursor.isNull(index))) {
            item.personUserId = cursor.getInt(index);
        }
        // QuestionId
        index = cursor.getColumnIndex("QuestionId");
        if ((index > -1) && (!cursor.isNull(index))) {
            item.questionId = cursor.getInt(index);
        }
        // Share
        index = cursor.getColumnIndex("Share");
        if ((index > -1) && (!cursor.isNull(index))) {
            item.share = cursor.getInt(index);
        }
        // RegTime
        index = cursor.getColumnIndex("RegTime");
        if ((index > -1) && (!cursor.isNull(index))) {
            // Parses the same pattern that toContentValues and the bind methods write.
            item.regTime = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        // ModiTime
        index = cursor.getColumnIndex("ModiTime");
        if ((index > -1) && (!cursor.isNull(index))) {
            item.modiTime = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        // ServerTime
        index = cursor.getColumnIndex("ServerTime");
        if ((index > -1) && (!cursor.isNull(index))) {
            item.serverTime = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }
        // PersonAnswerId
        index = cursor.getColumnIndex("PersonAnswerId");
        if ((index > -1) && (!cursor.isNull(index))) {
            item.answerId = cursor.getInt(index);
        }
        // PersonId
        index = cursor.getColumnIndex("PersonId");
        if ((index > -1) && (!cursor.isNull(index))) {
            int val = cursor.getInt(index);
        }
        // UserId
        index = cursor.getColumnIndex("UserId");
        if ((index > -1) && (!cursor.isNull(index))) {
            int val = cursor.getInt(index);
        }
        // ProfileId
        index = cursor.getColumnIndex("ProfileId");
        if ((index > -1) && (!cursor.isNull(index))) {
            item.profileId = cursor.getInt(index);
        }
        // ProfileName
        index = cursor.getColumnIndex("ProfileName");
        if ((index > -1) && (!cursor.isNull(index))) {
            item.profileName = cursor.getString(index);
        }
        // PersonName
        index = cursor.getColumnIndex("PersonName");
        if ((index > -1) && (!cursor.isNull(index))) {
            String val = cursor.getString(index);
        }
        // QuestionName
        index = cursor.getColumnIndex("QuestionName");
        if ((index > -1) && (!cursor.isNull(index))) {
            item.questionName = cursor.getString(index);
        }

        // Returns null when item.isValid() rejects the assembled item.
        return (item.isValid()) ? item : null;
    }

    /**
     * Dotaz na zoznam osobnych odpovedi
     *
     * @param query dotaz - podmienky
     * @return zoznam, nie null - moze byt prazdny
     */
    public PersonAnswerList findByQuery(AnswerOption query) {
        PersonAnswerList list = new PersonAnswerList();
        // podmienky dotazu
        ArrayList<String> where = new ArrayList<String>();
        // potrebne joiny, ak vobec
        ArrayList<String> joins = new ArrayList<String>();

        // The profile and user filters need a positive id, but the personId filter takes any
        // non-zero value.
        if (query.profileId > 0) {
            where.add(String.format("pu.ProfileId = %s", query.profileId));
        }
        if (query.personId != 0) {
            where.add(String.format("pu.PersonId = %s", query.personId));
        }
        // Both first name and last name match against the single NameASCII column, after
        // stripAccentsLower and escapeSql are applied. Example: an input that comes out as o'neil
        // after stripAccentsLower becomes "p.NameASCII LIKE '%o''neil%'".
        if (!TextUtil.isEmpty(query.firstName)) {
            where.add(String.format("p.NameASCII LIKE '%%%s%%'", escapeSql(TextUtil.stripAccentsLower(query.firstName))));
        }
        if (!TextUtil.isEmpty(query.lastName)) {
            where.add(String.format("p.NameASCII LIKE '%%%s%%'", escapeSql(TextUtil.stripAccentsLower(query.lastName))));
        }
        if (query.userId > 0) {
            where.add(String.format("pu.UserId = %s", query.userId));
        }
        // Keeps rows that are shared (Share = 1) or that belong to the user id stored in AppPrefs.
        if (query.sharedOnly) {
            where.add(String.format("(a.Share = 1 OR pu.UserId = %s)", AppPrefs.userId));
        }

        where.add(String.format("pu.State = %s", 0));

        // At this point the where list always holds at least the pu.State = 0 condition.
        String whereClause = this.buildWhere(query, where);

        // vysledna podmienka
        String select = String.format(" %s  %s  %s  ORDER BY pp.ProfileId, pu.PersonId, q.Position, a.QuestionId, a.rowId",
                this.customSelect,
                TextUtils.join(" ", joins),
                ((!TextUtil.isEmpty(whereClause)) ? String.format(" WHERE %s", whereClause) : ""));

        // The sort uses pp.ProfileId, which holds the same value as pu.ProfileId in defaultOrder
        // because of the join condition.
        fillList(list, select);

        return list;
    }

    // zdvoji apostrofy, aby hodnota nemohla ukoncit SQL retazec
    private static String escapeSql(String value) {
        // A null value is returned as null. Example: it's becomes it''s.
        return (value == null) ? null : value.replace("'", "''");
    }

}
