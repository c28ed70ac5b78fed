/*
 * Reads and writes rows of the prf_RegisterAnswer table on top of the TableDao base. Queries are
 * assembled as text from customSelect, a WHERE built from filter fields and an order; fillList
 * then turns each cursor row into a RegisterAnswer through readRecord, and afterQuery may attach
 * answer texts. Writes go either through compiled statements cached in the base fields, which are
 * released by closeInsert and closeUpdate, or through ContentValues in insertRecord, which also
 * saves child answer texts. deleteByRegisterUser removes the answer texts before the answers that
 * own them.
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
import sk.alsato.tanzanit.f.questionnaires.AnswerChoice;
import sk.alsato.tanzanit.f.questionnaires.AnswerDetail;
import sk.alsato.tanzanit.f.questionnaires.AnswerText;
import sk.alsato.tanzanit.f.questionnaires.RegisterAnswer;
import sk.alsato.tanzanit.f.questionnaires.RegisterAnswerList;
import sk.alsato.tanzanit.prefs.AppPrefs;

public class RegisterAnswerDao extends TableDao {

    public RegisterAnswerDao() {
        this(null);
    }

    public RegisterAnswerDao(TanzanitDatabase db) {
        super.setDatabase(db);
        tableName = "prf_RegisterAnswer";
        // The select joins each answer to its register user, profile, register, question and user.
        // Because every join is INNER, an answer whose related row is absent from any of those
        // tables is not returned. The aliases a, ru, pp, r, q and u are the names the WHERE
        // fragments and orders in this class refer to.
        customSelect = String.format(" SELECT a.*,         ru.ProfileId, ru.RegisterId, ru.UserId,         pp.Name AS ProfileName,         r.Name AS RegisterName,         q.Name AS QuestionName,         u.FirstName AS UserFirstName, u.LastName AS UserLastName    FROM %s a    INNER JOIN prf_RegisterUser ru ON ru.RegisterUserId = a.RegisterUserId    INNER JOIN prf_Profile pp ON pp.ProfileId = ru.ProfileId    INNER JOIN reg_Register r ON r.RegisterId = ru.RegisterId    INNER JOIN prf_Question q ON q.QuestionId = a.QuestionId    INNER JOIN usr_User u ON u.UserId = ru.UserId", tableName);
        // The default order refers to the ru and q aliases, so it only resolves against the joined
        // select above.
        defaultOrder = "ru.ProfileId, ru.RegisterId, q.Position";
    }

    // loads the answer texts of each answer when rowCount is 1
    public void afterQuery(RegisterAnswerList results) {
        if (rowCount == 1) {
            // This DAO is built without a database, unlike the one in deleteByRegisterUser. Each
            // answer in the list costs one extra query.
            RegisterAnswerTextDao rTxtDao = new RegisterAnswerTextDao();
            for(RegisterAnswer answer : results) {
                // A fresh filter per answer carries just registerAnswerId, so each lookup returns
                // only that answer's texts.
                AnswerChoice f = new AnswerChoice();
                f.registerAnswerId = answer.registerAnswerId;
                answer.answerTexts = rTxtDao.findByFilter(f);
            }
        }
    }

    public long insert(RegisterAnswer d) {
        // The statement is compiled on the first call and reused on later calls. Its column order
        // fixes the bind indexes used in bindInsert, with RegisterAnswerId in position 7.
        if (insertStatement == null) {
            String sql = "INSERT INTO " + tableName +
                    " (RegisterUserId,QuestionId,Share,RegTime,ModiTime,ServerTime,RegisterAnswerId) VALUES " +
                    "(?,?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sql);
        }

        // Clearing first means no value bound for the previous row can leak into this one.
        insertStatement.clearBindings();
        bindInsert(insertStatement, d);
        // executeInsert returns the new row id, or -1 when the insert fails.
        return insertStatement.executeInsert();
    }

    /**
     * Call this once after the last insert to release the cached statement.
     */
    public void closeInsert() {
        if (insertStatement != null)
            insertStatement.close();
    }

    public int update(RegisterAnswer d) {
        // Compiled once and reused like the insert statement. RegisterAnswerId is the seventh
        // parameter because it sits in the WHERE clause after the six SET columns.
        if (updateStatement == null) {
            String sql = "UPDATE " + tableName +
                    " SET RegisterUserId=?,QuestionId=?,Share=?,RegTime=?,ModiTime=?,ServerTime=?" +
                    " WHERE RegisterAnswerId=?";
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        bindUpdate(updateStatement, d);
        // Returns the number of rows changed, so 0 means no row had that RegisterAnswerId.
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdate() {
        if (updateStatement != null)
            updateStatement.close();
    }

    /**
     * Only fields greater than zero become conditions, so 0 means "do not filter". For example,
     * registerUserId 5 with every other field 0 yields the single part "a.RegisterUserId = 5". A
     * null detail yields an empty string, and the caller then adds no WHERE.
     */
    public String buildWhereClause(AnswerDetail detail) {
        String where_str = "";
        if (detail != null) {
            ArrayList<String> where = new ArrayList<>();
            if (detail.registerUserId > 0)
                where.add(String.format("a.RegisterUserId = %d", detail.registerUserId));
            if (detail.questionId > 0)
                where.add(String.format("a.QuestionId = %d", detail.questionId));
            if (detail.share > 0)
                where.add(String.format("a.Share = %d", detail.share));
            if (detail.registerAnswerId > 0)
                where.add(String.format("a.RegisterAnswerId = %d", detail.registerAnswerId));
            // Joining the parts, and anything else the detail adds, is left to buildWhere in the
            // base.
            where_str = buildWhere(detail, where);
        }
        return where_str;
    }

    public void deleteByRegisterUser(int registerUserId) {
        // The answer texts go first and share this DAO's database, so no texts are left behind for
        // answers that no longer exist.
        RegisterAnswerTextDao atDao = new RegisterAnswerTextDao(database);
        atDao.deleteByRegisterUser(registerUserId);
        String sql = String.format("DELETE FROM %s WHERE RegisterUserId = ?", tableName);
        database.execute(sql, new String[] { String.valueOf(registerUserId) });
    }

    public RegisterAnswerList find(AnswerDetail detail) {
        return findOrdered(detail, defaultOrder);
    }

    public RegisterAnswerList findOrdered(AnswerDetail detail, String orderBy) {
        String sqlSelect = !TextUtil.isEmpty(customSelect) ? customSelect: String.format("SELECT a.* FROM %s a", tableName);
        String sqlWhere = buildWhereClause(detail);
        // An empty order becomes null, which drops the ORDER BY clause.
        orderBy = TextUtil.isEmpty(orderBy) ? null : orderBy;
        // WHERE and ORDER BY are appended only when their text is non-empty. An empty filter with
        // the default order gives just the select followed by " ORDER BY ru.ProfileId,
        // ru.RegisterId, q.Position".
        String sql = String.format("%s%s%s", sqlSelect,
                (!TextUtil.isEmpty(sqlWhere) ? String.format(" WHERE %s", sqlWhere) : ""),
                (!TextUtil.isEmpty(orderBy) ? String.format(" ORDER BY %s", orderBy) : ""));

        RegisterAnswerList results = new RegisterAnswerList();
        fillList(results, sql);
        return results;
    }

    public void fillList(RegisterAnswerList results, String sql) {
        Cursor cursor = rawQuery(sql);
        try {
            // The count check together with moveToFirst skips the loop entirely for an empty
            // result.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    results.add(readRecord(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            // The cursor is closed even if readRecord throws.
            cursor.close();
        }
        // This runs only after the cursor is closed and the whole list is built, so any text
        // queries it starts do not overlap with it.
        afterQuery(results);
    }

    /**
     * Honours ignoredColumns through toContentValues. The row id is narrowed to int, and children
     * are saved only when it is neither 0 nor -1.
     */
    public int insertRecord(RegisterAnswer d) {
        ContentValues values = toContentValues(d, true);
        // insert returns -1 on error. The long id is cast to int here, so ids beyond the int range
        // wrap.
        int rowId = (int)database.getDatabase().insert(tableName, null, values);
        if (rowId != 0 && rowId != -1) {
            // save detail
            saveChildren(d);
        }
        return rowId;
    }

    public void saveChildren(RegisterAnswer d) {
        if (d.answerTexts != null) { // answer texts
            // The children are keyed by d.registerAnswerId, not by the row id that insert
            // returned.
            d.answerTexts.saveAll(database, d.registerAnswerId);
        }
    }

    /**
     * Indexes follow the column order of the SQL in insert, with RegisterAnswerId last.
     */
    public void bindInsert(SQLiteStatement statement, RegisterAnswer d) {
        // A null regTime or serverTime is passed to formatDate as is, with "" as its last
        // argument.
        statement.bindLong(1, d.registerUserId);
        statement.bindLong(2, d.questionId);
        statement.bindLong(3, d.share);
        statement.bindString(4, TextUtil.formatDate(d.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is always stamped with the current time, whatever d.modiTime holds.
        statement.bindString(5, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(6, TextUtil.formatDate(d.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(7, d.registerAnswerId);
    }

    /**
     * The indexes match the UPDATE text: positions 1 to 6 are the SET columns and 7 is the WHERE
     * key.
     */
    public void bindUpdate(SQLiteStatement statement, RegisterAnswer d) {
        statement.bindLong(1, d.registerUserId);
        statement.bindLong(2, d.questionId);
        statement.bindLong(3, d.share);
        statement.bindString(4, TextUtil.formatDate(d.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(5, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(6, TextUtil.formatDate(d.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(7, d.registerAnswerId);
    }

    /**
     * A column is written unless its name appears in ignoredColumns, and a null list writes all
     * seven. Unlike the bind methods, this one replaces a null RegTime or ServerTime with the
     * current time, and ModiTime is again always set to now.
     */
    public ContentValues toContentValues(RegisterAnswer d, boolean forSaving) {
        ContentValues values = new ContentValues();
        if (ignoredColumns == null || !ignoredColumns.contains("RegisterUserId"))
            values.put("RegisterUserId", d.registerUserId);
        if (ignoredColumns == null || !ignoredColumns.contains("QuestionId"))
            values.put("QuestionId", d.questionId);
        if (ignoredColumns == null || !ignoredColumns.contains("Share"))
            values.put("Share", d.share);
        if (ignoredColumns == null || !ignoredColumns.contains("RegTime"))
            values.put("RegTime", TextUtil.formatDate((d.regTime != null) ? d.regTime : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (ignoredColumns == null || !ignoredColumns.contains("ModiTime"))
            values.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (ignoredColumns == null || !ignoredColumns.contains("ServerTime"))
            values.put("ServerTime", TextUtil.formatDate((d.serverTime != null) ? d.serverTime : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (ignoredColumns == null || !ignoredColumns.contains("RegisterAnswerId"))
            values.put("RegisterAnswerId", d.registerAnswerId);
        return values;
    }

    /**
     * Every column is optional. A column that is missing from the cursor, or NULL, leaves the
     * field at its default, so the same reader works for both the joined select and the plain
     * select. Dates are parsed with the same pattern the write methods format them with.
     */
    public RegisterAnswer readRecord(Cursor cursor) {
        RegisterAnswer d = new RegisterAnswer();
        int index;
        index = cursor.getColumnIndex("RegisterUserId");
        if (index > -1 && !cursor.isNull(index))
            d.registerUserId = cursor.getInt(index);
        index = cursor.getColumnIndex("QuestionId");
        if (index > -1 && !cursor.isNull(index))
            d.questionId = cursor.getInt(index);
        index = cursor.getColumnIndex("Share");
        if (index > -1 && !cursor.isNull(index))
            d.share = cursor.getInt(index);
        index = cursor.getColumnIndex("RegTime");
        if (index > -1 && !cursor.isNull(index))
            d.regTime = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        index = cursor.getColumnIndex("ModiTime");
        if (index > -1 && !cursor.isNull(index))
            d.modiTime = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        index = cursor.getColumnIndex("ServerTime");
        if (index > -1 && !cursor.isNull(index))
            d.serverTime = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        index = cursor.getColumnIndex("RegisterAnswerId");
        if (index > -1 && !cursor.isNull(index))
            d.registerAnswerId = cursor.getInt(index);

        // extra fields
        index = cursor.getColumnIndex("RegisterId");
        if (index > -1 && !cursor.isNull(index))
            cursor.getInt(index);
        index = cursor.getColumnIndex("UserId");
        if (index > -1 && !cursor.isNull(index))
            cursor.getInt(index);
        index = cursor.getColumnIndex("ProfileId");
        // ProfileId, ProfileName and QuestionName exist only in rows produced by the joined
        // customSelect.
        if (index > -1 && !cursor.isNull(index))
            d.profileId = cursor.getInt(index);
        index = cursor.getColumnIndex("ProfileName");
        if (index > -1 && !cursor.isNull(index))
            d.profileName = cursor.getString(index);
        index = cursor.getColumnIndex("RegisterName");
        if (index > -1 && !cursor.isNull(index))
            cursor.getString(index);
        index = cursor.getColumnIndex("QuestionName");
        if (index > -1 && !cursor.isNull(index))
            d.questionName = cursor.getString(index);
        // Rows that fail isValid come back as null.
        return d.isValid() ? d : null;
    }

    public RegisterAnswerList findByFilter(AnswerText f) {
        String sqlWhere, orderBy;
        ArrayList<String> where = new ArrayList<>();
        ArrayList<String> parts = new ArrayList<>();
        // ProfileId and UserId filter only when positive, while RegisterId filters whenever it is
        // non-zero, so negative ids are matched as well.
        if (f.profileId > 0)
            where.add(String.format("ru.ProfileId = %s", f.profileId));
        if (f.registerId != 0)
            where.add(String.format("ru.RegisterId = %s", f.registerId));
        if (!TextUtil.isEmpty(f.registerName)) {
            // The name is matched against NameASCII after stripAccentsLower and is wrapped in % on
            // both sides, since %% in the format is a literal %. It therefore matches anywhere
            // inside the name, and a'b becomes the pattern '%a''b%'.
            String name = TextUtil.stripAccentsLower(f.registerName);
            // quotes doubled so the text stays inside the SQL literal
            if (name != null)
                name = name.replace("'", "''");
            where.add(String.format("r.NameASCII LIKE '%%%s%%'", name));
        }
        if (f.userId > 0)
            where.add(String.format("ru.UserId = %s", f.userId));
        if (f.sharedOnly)
            where.add(String.format("(a.Share = 1 OR ru.UserId = %s)", AppPrefs.userId));
        where.add(String.format("ru.State = %s", 0));
        sqlWhere = buildWhere(f, where);
        // a.rowId comes last so that rows with the same question keep a stable order.
        orderBy = "pp.ProfileId, ru.RegisterId, q.Position, a.QuestionId, a.rowId";

        // customSelect is used here without the plain-select fallback. Nothing adds to parts, so
        // the join contributes only spaces.
        String sql = String.format(" %s  %s  %s  ORDER BY %s", customSelect, TextUtils.join(" ", parts),
                (!TextUtil.isEmpty(sqlWhere) ? String.format(" WHERE %s", sqlWhere) : ""), orderBy);

        RegisterAnswerList results = new RegisterAnswerList();
        fillList(results, sql);
        return results;
    }
}
