/*
 * Stores and loads survey answers in the enq_Answer table, mapping QuestionId, AnswerText,
 * Position, Value, RegTime, ServerTime and AnswerId to the Report fields kind, title, pages,
 * columns, from, to and reportId. Inserts and updates reuse a statement that is compiled on first
 * use and kept in an inherited field until the matching close method runs. Reads build a SELECT
 * from a filter and an order, run it through loadInto, and convert each row with readAnswer, which
 * drops answers that are not visible.
 */
package sk.alsato.tanzanit.survey;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model4.Report;
import sk.alsato.tanzanit.model4.ReportList;
import sk.alsato.tanzanit.model4.Slot;

import java.util.ArrayList;
import java.util.Calendar;

public class AnswerDao extends TableDao {

    public AnswerDao() {
        this(null);
    }

    /**
     * Passing null leaves the database unset, as the no-argument constructor does; the default
     * order sorts by Position and breaks ties by rowId.
     */
    public AnswerDao(TanzanitDatabase db) {
        super.setDatabase(db);
        tableName = "enq_Answer";
        defaultOrder = "a.Position, a.rowId";
    }

    /**
     * Empty hook that loadInto calls after each load, once the cursor is closed, so a subclass can
     * post-process the list.
     */
    public void onResultsLoaded(ReportList results) {
    }

    public long insert(Report answer) {
        // The statement is compiled once and reused by later calls; bindInsertArgs fills its eight
        // placeholders in this column order, with AnswerId last.
        if (insertStatement == null) {
            String sql = "INSERT INTO " + tableName + " (QuestionId,AnswerText,Position,Value,RegTime,ModiTime,ServerTime,AnswerId) VALUES (?,?,?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        // Clearing drops the previous answer's values so nothing carries over when the statement
        // is reused.
        insertStatement.clearBindings();
        bindInsertArgs(insertStatement, answer);
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
            // Nulling the field makes the next insert compile a fresh statement instead of using a
            // closed one.
            insertStatement = null;
        }
    }

    public int update(Report answer) {
        // The seven SET columns take placeholders 1 to 7 and AnswerId in the WHERE clause takes 8,
        // so the update can bind in the same order as the insert.
        if (updateStatement == null) {
            String sql = "UPDATE " + tableName +
                    " SET QuestionId=?,AnswerText=?,Position=?,Value=?,RegTime=?,ModiTime=?,ServerTime=? WHERE AnswerId=?";
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        bindUpdateArgs(updateStatement, answer);
        // Returns the number of rows whose AnswerId matched, zero when none did.
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
            updateStatement = null;
        }
    }

    /**
     * Only values above zero add a condition, so zero or negative means no constraint on that
     * column. For countB 5 and countC 2 the segments are "a.QuestionId = 5" and "a.Position = 2",
     * which buildWhere combines; a null filter gives an empty string and no WHERE clause.
     */
    public String buildWhereClause(Slot filter) {
        String result = "";
        if (filter != null) {
            ArrayList<String> seg = new ArrayList<>();
            if (filter.countB > 0) seg.add(String.format("a.QuestionId = %d", filter.countB));
            if (filter.countC > 0) seg.add(String.format("a.Position = %d", filter.countC));
            if (filter.countD > 0) seg.add(String.format("a.Value = %d", filter.countD));
            if (filter.countA > 0) seg.add(String.format("a.AnswerId = %d", filter.countA));
            result = buildWhere(filter, seg);
        }
        return result;
    }

    public ReportList findByFilter(Slot filter) {
        return findByFilterOrdered(filter, defaultOrder);
    }

    public ReportList findByFilterOrdered(Slot filter, String order) {
        // The a alias is required because the where clause and the default order use a.-prefixed
        // columns, so a custom select has to define the same alias.
        String select = !TextUtil.isEmpty(customSelect) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);
        String where = buildWhereClause(filter);
        String orderBy = !TextUtil.isEmpty(order) ? order : null;
        // With no filter and the default order this yields "SELECT a.* FROM enq_Answer a ORDER BY
        // a.Position, a.rowId"; an empty order leaves out ORDER BY.
        String sql = String.format("%s%s%s",
                select,
                !TextUtil.isEmpty(where) ? String.format(" WHERE %s", where) : "",
                !TextUtil.isEmpty(orderBy) ? String.format(" ORDER BY %s", orderBy) : ""
        );
        ReportList results = new ReportList();
        loadInto(results, sql);
        return results;
    }

    public void loadInto(ReportList results, String sql) {
        Cursor cursor = rawQuery(sql);
        try {
            // An empty result skips the loop, and rows that readAnswer rejects are left out.
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        Report answer = readAnswer(cursor);
                        if (answer != null) results.add(answer);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            cursor.close();
        }
        onResultsLoaded(results);
    }

    public void bindInsertArgs(SQLiteStatement stmt, Report answer) {
        int i = 1;
        stmt.bindLong(i++, answer.kind);
        // When TextUtil.isEmpty reports the title empty, NULL is bound instead of a string.
        if (TextUtil.isEmpty(answer.title)) {
            stmt.bindNull(i++);
        } else {
            stmt.bindString(i++, answer.title);
        }
        stmt.bindLong(i++, answer.pages); // answer.Position
        stmt.bindLong(i++, answer.columns); // answer.Value
        // RegTime comes from from and ServerTime from to, both written in the pattern that
        // readAnswer parses.
        stmt.bindString(i++, TextUtil.formatDate(answer.from, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is always stamped with the current time
        stmt.bindString(i++, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(i++, TextUtil.formatDate(answer.to, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // After seven increments i is 8, so AnswerId fills the last placeholder.
        stmt.bindLong(i, answer.reportId);
    }

    /**
     * Binds the same values in the same order as the insert; the eighth, AnswerId, lands in the
     * WHERE clause and picks the row to change.
     */
    public void bindUpdateArgs(SQLiteStatement stmt, Report answer) {
        int i = 1;
        stmt.bindLong(i++, answer.kind);
        if (TextUtil.isEmpty(answer.title)) {
            stmt.bindNull(i++);
        } else {
            stmt.bindString(i++, answer.title);
        }
        stmt.bindLong(i++, answer.pages); // answer.Position
        stmt.bindLong(i++, answer.columns); // answer.Value
        stmt.bindString(i++, TextUtil.formatDate(answer.from, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is always stamped with the current time
        stmt.bindString(i++, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(i++, TextUtil.formatDate(answer.to, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(i, answer.reportId);
    }

    /**
     * Each column is optional: getColumnIndex returns -1 for a column absent from the result, and
     * an absent or NULL column leaves the Report field at its default, so a custom select with
     * fewer columns still loads.
     */
    public Report readAnswer(Cursor cursor) {
        Report answer = new Report();
        int index;

        index = cursor.getColumnIndex("QuestionId");
        if (index > -1 && !cursor.isNull(index)) {
            answer.kind = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("AnswerText");
        if (index > -1 && !cursor.isNull(index)) {
            answer.title = cursor.getString(index);
        }

        index = cursor.getColumnIndex("Position");
        if (index > -1 && !cursor.isNull(index)) {
            answer.pages = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("Value");
        if (index > -1 && !cursor.isNull(index)) {
            answer.columns = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("RegTime");
        if (index > -1 && !cursor.isNull(index)) {
            answer.from = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }

        index = cursor.getColumnIndex("ModiTime");
        if (index > -1 && !cursor.isNull(index)) {
            TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }

        index = cursor.getColumnIndex("ServerTime");
        if (index > -1 && !cursor.isNull(index)) {
            answer.to = TextUtil.parseDate(cursor.getString(index), "yyyy-MM-dd'T'HH:mm:ss");
        }

        index = cursor.getColumnIndex("AnswerId");
        if (index > -1 && !cursor.isNull(index)) {
            answer.reportId = cursor.getInt(index);
        }
        // Invisible answers come back as null, which loadInto skips.
        if (!answer.isVisible()) answer = null;
        return answer;
    }
}
