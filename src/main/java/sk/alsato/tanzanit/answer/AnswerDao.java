/*
 * Maps rows of the prf_Answer table to Form objects and back. Reads go through queryAnswers, which
 * takes customSelect or a plain aliased table select, adds the WHERE text from buildFilter and an
 * optional ORDER BY, then hands the SQL to fillAnswers. fillAnswers turns each cursor row into a
 * Form through readAnswer, then calls loadChildren to attach answer texts when rowCount is 1.
 * Writes reuse one compiled insertStatement or updateStatement kept in the inherited fields and
 * filled by bindInsertArgs or bindUpdateArgs. The close methods release those statements.
 */
package sk.alsato.tanzanit.answer;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.f.questionnaires.AnswerNote;
import sk.alsato.tanzanit.f.questionnaires.Form;
import sk.alsato.tanzanit.f.questionnaires.FormListItems;
import sk.alsato.tanzanit.f.questionnaires.RegisterOption;

public class AnswerDao extends TableDao {
    public AnswerDao() {
        this(null);
    }

    public AnswerDao(TanzanitDatabase db) {
        super.setDatabase(db);
        // The alias "a" in defaultOrder and in every filter column matches the alias used by the
        // select that queryAnswers builds.
        tableName = "prf_Answer";
        defaultOrder = "a.rowId";
    }

    /**
     * Child loading runs only when the inherited rowCount is exactly 1. For each Form it builds an
     * AnswerNote keyed by answerId and replaces the Form's answers with the AnswerTextDao result.
     */
    public void loadChildren(FormListItems tx) {
        if(rowCount==1) {
            AnswerTextDao answerTextDao = new AnswerTextDao();
            for(Form answer : tx) {
                // Null entries come from readAnswer rejecting rows that fail isValid, so they are
                // skipped here.
                if(answer == null) {
                    continue;
                }
                AnswerNote note = new AnswerNote();
                note.answerId = answer.answerId;
                answer.answers = answerTextDao.select(note);
            }
        }
    }

    /**
     * The statement is compiled on the first call and reused after that. clearBindings drops the
     * previous item's values before the seven parameters are bound again. executeInsert returns
     * the new row ID, or -1 if the insert fails.
     */
    public long insertAnswer(Form item) {
        if(insertStatement==null) {
            StringBuilder sqlInsertPrefix = new
                    StringBuilder("INSERT INTO " + tableName + " (QuestionId,TypeId,CountRow,RegTime,ModiTime,ServerTime,AnswerId) VALUES (?,?,?,?,?,?,?)");
            insertStatement = database.getDatabase().compileStatement(sqlInsertPrefix.toString());
        }
        insertStatement.clearBindings();
        bindInsertArgs(insertStatement, item);

        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if(insertStatement!=null) {
            insertStatement.close();
        }
    }


    /**
     * The statement is compiled lazily and reused, like the insert statement. executeUpdateDelete
     * returns the number of rows matched by AnswerId, so 0 means no row with that id exists.
     */
    public int updateAnswer(Form item) {
        if(updateStatement==null) {
            StringBuilder sqlUpdatePrefix = new
                    StringBuilder("UPDATE " + tableName + " SET QuestionId=?,TypeId=?,CountRow=?,RegTime=?,ModiTime=?,ServerTime=? WHERE AnswerId=?");
            updateStatement = database.getDatabase().compileStatement(sqlUpdatePrefix.toString());
        }
        updateStatement.clearBindings();

        bindUpdateArgs(updateStatement, item);

        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
        }
    }

    /**
     * Only positive fields become equality filters, so zero or negative values mean "any". For
     * questionId 5, typeId 0, countRow 0 and answerId 9, only "a.QuestionId = 5" and "a.AnswerId =
     * 9" are passed to buildWhere. A null query yields an empty string, which means no WHERE
     * clause.
     */
    public String buildFilter(RegisterOption query) {
        String qry = "";

        if(query!=null) {
            ArrayList<String> filters = new ArrayList<String>();

            if(query.questionId>0) {
                filters.add(String.format("a.QuestionId = %d", query.questionId));
            }
            if(query.typeId>0) {
                filters.add(String.format("a.TypeId = %d", query.typeId));
            }
            if(query.countRow>0) {
                filters.add(String.format("a.CountRow = %d", query.countRow));
            }
            if(query.answerId>0) {
                filters.add(String.format("a.AnswerId = %d", query.answerId));
            }

            qry = buildWhere(query, filters);
        }
        return qry;
    }

    /**
     * An empty order is dropped rather than replaced with defaultOrder. With no customSelect, a
     * filter and order "a.rowId", the result is "SELECT a.* FROM prf_Answer a WHERE <filter> ORDER
     * BY a.rowId".
     */
    public FormListItems queryAnswers(RegisterOption query, String order) {
        String qry = "";
        if (!TextUtil.isEmpty(customSelect)) {
            qry = customSelect;
        } else {
            qry = String.format("SELECT a.* FROM %s a", tableName);
        }

        String filter = buildFilter(query);

        if (TextUtil.isEmpty(order)) {
            order = null;
        }

        qry = String.format("%s%s%s",
                qry,
                !TextUtil.isEmpty(filter) ? String.format(" WHERE %s", filter) : "",
                !TextUtil.isEmpty(order) ? String.format(" ORDER BY %s", order) : "");

        FormListItems tx = new FormListItems();
        fillAnswers(tx, qry);
        return tx;
    }
    /**
     * No ORDER BY is passed, so the first row is whatever SQLite returns first. The result is null
     * when nothing matches, and also when the first row was rejected by readAnswer.
     */
    public Form findAnswer(RegisterOption query) {
        ArrayList<Form> ents = queryAnswers(query, null);
        return ents.size() > 0 ? ents.get(0) : null;
    }

    /**
     * Entries can be null, since readAnswer returns null for rows that fail isValid. The cursor
     * closes in finally, and answers load after it is closed.
     */
    public void fillAnswers(FormListItems tx, String sql) {
        Cursor cursor = rawQuery(sql);
        try {
        // moveToFirst positions the cursor on the first row before the do-while loop. The loop
        // then reads the current row before each moveToNext.
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                Form record = readAnswer(cursor);
                tx.add(record);
            }
            while (cursor.moveToNext());
        }} finally {
            cursor.close();
        }

        // loadChildren runs its own queries, and it runs only after this cursor is closed.
        loadChildren(tx);
    }
    /**
     * Prepare arguments for SqlLiteStatement used in insert
     */
    public void bindInsertArgs(SQLiteStatement stm, Form item) {
        stm.bindLong(1, item.questionId);
        stm.bindLong(2, item.typeId);
        stm.bindLong(3, item.countRow);
        // Dates are written with the same pattern readAnswer parses, so values round-trip between
        // the two.
        stm.bindString(4
                , TextUtil.formatDate(item.regTime
                        , "yyyy-MM-dd'T'HH:mm:ss"
                        , ""));
        // ModiTime is always the current time at binding, not a value taken from the item.
        stm.bindString(5
                , TextUtil.formatDate(Calendar.getInstance().getTime()
                        , "yyyy-MM-dd'T'HH:mm:ss"
                        , ""));
        stm.bindString(6
                , TextUtil.formatDate(item.serverTime
                        , "yyyy-MM-dd'T'HH:mm:ss"
                        , ""));
        stm.bindLong(7, item.answerId);
    }

    /**
     * Prepare arguments for SqlLiteStatement used in update
     */
    public void bindUpdateArgs(SQLiteStatement stm, Form item) {
        stm.bindLong(1, item.questionId);
        stm.bindLong(2, item.typeId);
        stm.bindLong(3, item.countRow);
        stm.bindString(4
                , TextUtil.formatDate(item.regTime
                        , "yyyy-MM-dd'T'HH:mm:ss"
                        , ""));
        // As on insert, every update stamps ModiTime with the current time.
        stm.bindString(5
                , TextUtil.formatDate(Calendar.getInstance().getTime()
                        , "yyyy-MM-dd'T'HH:mm:ss"
                        , ""));
        stm.bindString(6
                , TextUtil.formatDate(item.serverTime
                        , "yyyy-MM-dd'T'HH:mm:ss"
                        , ""));
        stm.bindLong(7, item.answerId);
    }

    /**
     * Each column is copied only if it exists in the result set and is not NULL. Absent or NULL
     * columns leave the new Form's default values in place, so a custom select with fewer columns
     * still works.
     */
    public Form readAnswer(Cursor cursor) {
        Form e = new Form();

        int columnIdx;
        columnIdx = cursor.getColumnIndex("QuestionId");
        if(columnIdx >-1 && !cursor.isNull(columnIdx)) {
            e.questionId = cursor.getInt(columnIdx); }
        columnIdx = cursor.getColumnIndex("TypeId");
        if(columnIdx >-1 && !cursor.isNull(columnIdx)) {
            e.typeId = cursor.getInt(columnIdx); }
        columnIdx = cursor.getColumnIndex("CountRow");
        if(columnIdx >-1 && !cursor.isNull(columnIdx)) {
            e.countRow = cursor.getInt(columnIdx); }
        columnIdx = cursor.getColumnIndex("RegTime");
        if(columnIdx >-1 && !cursor.isNull(columnIdx)) {
            e.regTime = TextUtil.parseDate(
                    cursor.getString(columnIdx)
                    , "yyyy-MM-dd'T'HH:mm:ss"); }
        columnIdx = cursor.getColumnIndex("ModiTime");
        if(columnIdx >-1 && !cursor.isNull(columnIdx)) {
            TextUtil.parseDate(
                    cursor.getString(columnIdx)
                    , "yyyy-MM-dd'T'HH:mm:ss"); }
        columnIdx = cursor.getColumnIndex("ServerTime");
        if(columnIdx >-1 && !cursor.isNull(columnIdx)) {
            e.serverTime = TextUtil.parseDate(
                    cursor.getString(columnIdx)
                    , "yyyy-MM-dd'T'HH:mm:ss"); }
        columnIdx = cursor.getColumnIndex("AnswerId");
        if(columnIdx >-1 && !cursor.isNull(columnIdx)) {
            e.answerId = cursor.getInt(columnIdx); }

        // Rows that fail isValid become null entries instead of being dropped, so the list size
        // still equals the row count.
        return e.isValid() ? e : null;
    }

}
