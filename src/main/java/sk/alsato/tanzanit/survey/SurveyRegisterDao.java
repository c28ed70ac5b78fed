/*
 * Reads and writes survey-register rows in enq_SurveyRegister, each held in a Transfer where toId
 * is RegisterId and fromId is SurveyId. Writes go either through cached compiled statements
 * (insert and update, with bindInsert and bindUpdate) or through ContentValues (insertRecord with
 * toContentValues). Reads build a SELECT from an optional Metric filter, run it, and turn each
 * cursor row into a Transfer with readRecord, dropping invalid ones before onLoaded sees the list.
 * Rows can also be deleted by survey or, through call_Survey, by call.
 */
package sk.alsato.tanzanit.survey;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model4.Metric;
import sk.alsato.tanzanit.model4.Transfer;
import sk.alsato.tanzanit.model4.TransferList;

import d.a.a.util.TextUtil;

public class SurveyRegisterDao extends TableDao {

    public SurveyRegisterDao() {
        this(null);
    }

    public SurveyRegisterDao(TanzanitDatabase database) {
        super.setDatabase(database);
        tableName = "enq_SurveyRegister";
        defaultOrder = "a.rowId";
    }

    /**
     * Empty hook that fillList calls after the cursor is closed, passing the filled list; a
     * subclass can override it to post-process loaded rows.
     */
    public void onLoaded(TransferList list) {

    }

    /**
     * Compiles the INSERT once and reuses it until closeInsertStatement resets the field; returns
     * the row id, or -1 when the insert fails.
     */
    public long insert(Transfer model) {
        if (insertStatement == null) {
            StringBuilder sb = new StringBuilder().append("INSERT INTO ").append(tableName).append(" (")
                    .append("RegisterId").append(",")
                    .append("RegTime").append(",")
                    .append("ModiTime").append(",")
                    .append("ServerTime").append(",")
                    .append("SurveyId").append(") VALUES (?,?,?,?,?)");
            String sql = sb.toString();
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        insertStatement.clearBindings();
        bindInsert(insertStatement, model);
        return insertStatement.executeInsert();
    }

    /**
     * Setting the field to null makes the next insert compile a fresh statement instead of reusing
     * the closed one.
     */
    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
            insertStatement = null;
        }
    }

    /**
     * The WHERE placeholder is fifth, matching the SurveyId binding at index 5, so the call
     * updates every row with that SurveyId and returns how many changed.
     */
    public int update(Transfer model) {
        if (updateStatement == null) {
            StringBuilder sb = new StringBuilder().append("UPDATE ").append(tableName).append(" SET ")
                    .append("RegisterId").append("=").append("?").append(",")
                    .append("RegTime").append("=").append("?").append(",")
                    .append("ModiTime").append("=").append("?").append(",")
                    .append("ServerTime").append("=").append("?")
                    .append(" WHERE ").append("SurveyId").append("=").append("?");
            String sql = sb.toString();
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        bindUpdate(updateStatement, model);
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
            updateStatement = null;
        }
    }

    /**
     * A zero count means no criterion for that column: countB filters RegisterId and countA
     * filters SurveyId. For example, countB 5 and countA 0 add only a.RegisterId = 5 before the
     * inherited buildWhere combines the criteria. A null filter gives an empty string, which query
     * treats as no WHERE clause.
     */
    public String buildWhere(Metric filter) {
        String sqlWhere = "";
        if (filter != null) {
            ArrayList<String> criteria = new ArrayList<>();
            if (filter.countB != 0)
                criteria.add(String.format("a.RegisterId = %d", filter.countB));
            if (filter.countA != 0)
                criteria.add(String.format("a.SurveyId = %d", filter.countA));
            sqlWhere = buildWhere(filter, criteria);
        }
        return sqlWhere;
    }

    /**
     * The id is passed as a bind argument rather than formatted into the SQL text.
     */
    public void deleteBySurveyId(int surveyId) {
        database.execute(String.format("DELETE FROM %s WHERE SurveyId = ?", tableName),
                new String[]{String.valueOf(surveyId)});
    }

    /**
     * Removes every register row whose SurveyId belongs to a survey linked to the given call in
     * call_Survey.
     */
    public void deleteByCallId(int callId) {
        StringBuilder sb = new StringBuilder();
        sb.append("DELETE FROM ").append(tableName).append(" WHERE SurveyId IN (")
                .append("SELECT SurveyId FROM call_Survey WHERE CallId = ?").append(")");
        database.execute(sb.toString(), new String[]{String.valueOf(callId)});
    }

    /**
     * Uses customSelect when one is set, otherwise selects every column under the alias a that the
     * filter criteria refer to. With filter countA 7 and orderBy a.rowId, the text is SELECT a.*
     * FROM enq_SurveyRegister a, then WHERE with the built clause, then ORDER BY a.rowId. Ordering
     * comes only from orderBy; a null or empty value leaves out ORDER BY.
     */
    public TransferList query(Metric filter, String orderBy) {
        StringBuilder sbSel = new StringBuilder();
        if (!TextUtil.isEmpty(customSelect))
            sbSel.append(customSelect);
        else {
            sbSel.append("SELECT a.* FROM ").append(tableName).append(" a");
        }
        String sqlWhere = buildWhere(filter);
        if (TextUtil.isEmpty(orderBy)) {
            orderBy = null;
        }
        String sql = String.format("%s%s%s",
                sbSel.toString(),
                (!TextUtil.isEmpty(sqlWhere) ? String.format(" WHERE %s", sqlWhere) : ""),
                (!TextUtil.isEmpty(orderBy) ? String.format(" ORDER BY %s", orderBy) : ""));
        TransferList list = new TransferList();
        fillList(list, sql);
        return list;
    }

    /**
     * Runs the full query without ordering and returns its first row, or null when nothing matches
     * or every row failed isValid.
     */
    public Transfer queryFirst(Metric filter) {
        ArrayList<Transfer> list = query(filter, null);
        if (list.size() > 0)
            return list.get(0);
        return null;
    }

    /**
     * Rows for which readRecord returns null are skipped. The finally block closes the cursor even
     * when reading a row throws, and onLoaded runs only after a normal finish.
     */
    public void fillList(TransferList list, String sql) {
        Cursor c = rawQuery(sql);
        try {
            if (c.getCount() > 0 && c.moveToFirst()) {
                do {
                    Transfer model = readRecord(c);
                    if (model != null)
                        list.add(model);
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }
        onLoaded(list);
    }

    /**
     * Every non-ignored column is written, with missing sent and settled times filled by the
     * current time; the long row id from SQLiteDatabase.insert, -1 on failure, is narrowed to int.
     */
    public int insertRecord(Transfer model) {
        ContentValues cv = toContentValues(model, true);
        return (int) database.getDatabase().insert(tableName, null, cv);
    }

    /**
     * RegisterId from toId, RegTime from sent, ModiTime from the call time, ServerTime from
     * settled and SurveyId from fromId, in the column order of the INSERT.
     */
    public void bindInsert(SQLiteStatement st, Transfer model) {
        // RegisterId
        st.bindLong(1, model.toId);
        // RegTime
        st.bindString(2, TextUtil.formatDate(model.sent, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime
        st.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ServerTime
        st.bindString(4, TextUtil.formatDate(model.settled, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // SurveyId
        st.bindLong(5, model.fromId);
    }

    /**
     * Same layout as bindInsert, with index 5 now feeding the WHERE SurveyId condition.
     */
    public void bindUpdate(SQLiteStatement st, Transfer model) {
        // RegisterId
        st.bindLong(1, model.toId);
        // RegTime
        st.bindString(2, TextUtil.formatDate(model.sent, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime
        st.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ServerTime
        st.bindString(4, TextUtil.formatDate(model.settled, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // SurveyId
        st.bindLong(5, model.fromId);
    }

    /**
     * A column named in the inherited ignoredColumns set is left out of the values entirely.
     * RegTime and ServerTime fall back to the current time when the model's date is null, and
     * ModiTime always uses it.
     */
    public ContentValues toContentValues(Transfer model, boolean bInsert) {
        ContentValues cv = new ContentValues();
        // RegisterId
        if (ignoredColumns == null || !ignoredColumns.contains("RegisterId"))
            cv.put("RegisterId", model.toId);
        // RegTime
        if (ignoredColumns == null || !ignoredColumns.contains("RegTime"))
            cv.put("RegTime", TextUtil.formatDate((model.sent != null) ? model.sent : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime
        if (ignoredColumns == null || !ignoredColumns.contains("ModiTime"))
            cv.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ServerTime
        if (ignoredColumns == null || !ignoredColumns.contains("ServerTime"))
            cv.put("ServerTime", TextUtil.formatDate((model.settled != null) ? model.settled : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        // SurveyId
        if (ignoredColumns == null || !ignoredColumns.contains("SurveyId"))
            cv.put("SurveyId", model.fromId);
        return cv;
    }

    /**
     * getColumnIndex gives -1 for a column absent from the result, so missing or NULL columns
     * leave the Transfer's defaults; ModiTime is read into received. Returns null when the
     * assembled record fails isValid.
     */
    public Transfer readRecord(Cursor c) {
        Transfer model = new Transfer();
        int columnIndex = c.getColumnIndex("RegisterId");
        if (columnIndex > -1 && !c.isNull(columnIndex))
            model.toId = c.getInt(columnIndex);
        columnIndex = c.getColumnIndex("RegTime");
        if (columnIndex > -1 && !c.isNull(columnIndex))
            model.sent = TextUtil.parseDate(c.getString(columnIndex), "yyyy-MM-dd'T'HH:mm:ss");
        columnIndex = c.getColumnIndex("ModiTime");
        if (columnIndex > -1 && !c.isNull(columnIndex))
            model.received = TextUtil.parseDate(c.getString(columnIndex), "yyyy-MM-dd'T'HH:mm:ss");
        columnIndex = c.getColumnIndex("ServerTime");
        if (columnIndex > -1 && !c.isNull(columnIndex))
            model.settled = TextUtil.parseDate(c.getString(columnIndex), "yyyy-MM-dd'T'HH:mm:ss");
        columnIndex = c.getColumnIndex("SurveyId");
        if (columnIndex > -1 && !c.isNull(columnIndex))
            model.fromId = c.getInt(columnIndex);
        return (model.isValid()) ? model : null;
    }
}
