/*
 * Stores and reads the call_Survey rows that link a call (CallId) to a survey (SurveyId), each
 * with three timestamp columns, on top of TableDao. Writes go either through lazily compiled,
 * reused SQLite statements (insert and update, each with its own close method) or through
 * ContentValues (insertAndSync). Reads combine customSelect, a WHERE built from a
 * PromoFileKeyRecord and an ORDER BY, then map each cursor row with readRow, which also picks up
 * the enquiry id and name from the join. Insert, update and read all use one timestamp pattern, so
 * it has to change everywhere at once.
 */
package sk.alsato.tanzanit.call;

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
import sk.alsato.tanzanit.survey.SurveyDao;
import sk.alsato.tanzanit.model2.PromoFileKeyRecord;
import sk.alsato.tanzanit.model2.SurveyEntry;
import sk.alsato.tanzanit.model2.SurveyList;

public class CallSurveyDao extends TableDao {
    public CallSurveyDao() {
        // Passes a null database; the methods here call database directly, so one has to be set
        // before any of them is used.
        this(null);
    }

    public CallSurveyDao(TanzanitDatabase db) {
        super.setDatabase(db);

        tableName = "call_Survey";

        // The LEFT OUTER joins keep every link row even when no enq_Survey or enq_Enquiry row
        // matches; EnquiryId and EnquiryName are then null.
        this.customSelect = String.format("" +
                "  SELECT a.*,         " +
                "e.EnquiryId, " +
                "e.Name AS EnquiryName         " +
                "FROM %s a     " +
                "LEFT OUTER JOIN enq_Survey s ON s.SurveyId = a.SurveyId     " +
                "LEFT OUTER JOIN enq_Enquiry e ON e.EnquiryId = s.EnquiryId       ",
                "call_Survey"
        );
        this.defaultOrder = "a.rowId";
    }

    /**
     * Called by fillList with each finished list; it is empty here, so subclasses can post-process
     * the results.
     */
    public void onListLoaded(SurveyList todos) {
    }

    public long insert(SurveyEntry item) {
        // The statement is compiled once and reused for every later insert until
        // closeInsertStatement sets it back to null, which makes the next insert compile a fresh
        // one.
        if (insertStatement == null) {
            String sql = "INSERT INTO " + tableName +
                    " (RegTime,ModiTime,ServerTime,CallId,SurveyId) VALUES (?,?,?,?,?)";

            insertStatement = database.getDatabase().compileStatement(sql);
        }

        insertStatement.clearBindings();
        bindInsert(insertStatement, item);
        // Returns the new rowid, or -1 if the insert failed.
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
            insertStatement = null;
        }
    }

    public int update(SurveyEntry item) {
        // Rows are matched on the CallId and SurveyId pair, so only the three time columns change;
        // bindUpdate must bind in the same order as these placeholders.
        if (updateStatement == null) {
            String sql = "UPDATE " + tableName + " SET" +
                    " RegTime=?,ModiTime=?,ServerTime=?" +
                    " WHERE" +
                    " CallId=? AND" +
                    " SurveyId=?";

            updateStatement = database.getDatabase().compileStatement(sql);
        }

        updateStatement.clearBindings();
        bindUpdate(updateStatement, item);
        // Returns the number of rows changed; 0 means no link exists for that pair.
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
            updateStatement = null;
        }

    }

    public String buildWhere(PromoFileKeyRecord filter) {
        // A null filter gives an empty WHERE, so query returns every row.
        if (filter == null) {
            return "";
        }

        ArrayList<String> clause = new ArrayList<>();

        // Zero counts as unset: code 7 with sequence 0 adds only "a.CallId = 7", and both zero add
        // no clause.
        if (filter.code != 0) {
            clause.add(String.format("a.CallId = %d", filter.code));
        }
        if (filter.sequence != 0) {
            clause.add(String.format("a.SurveyId = %d", filter.sequence));
        }

        return buildWhere(filter, clause);
    }

    public void deleteByCallId(int callId, boolean clean) {
        // With clean set, the surveys for this call are removed through SurveyDao before the link
        // rows themselves are deleted.
        if (clean) {
            SurveyDao dao = new SurveyDao(database);
            dao.deleteByCallId(callId);
        }

        database.execute(
                String.format("DELETE FROM %s WHERE CallId = ?",
                        tableName
                ), new String[]{String.valueOf(callId)});
    }

    public SurveyList findAll(PromoFileKeyRecord filter) {
        return query(filter, defaultOrder);
    }

    public SurveyList query(PromoFileKeyRecord filter, String orderBy) {
        // With an empty customSelect the plain table select is used, and then no EnquiryId or
        // EnquiryName columns exist.
        final String select = !TextUtil.isEmpty(customSelect) ? customSelect : String.format("SELECT a.* FROM %s a", tableName);
        final String where = buildWhere(filter);
        final String order = (TextUtil.isEmpty(orderBy) ? null : orderBy);
        // Joins the select, " WHERE " plus buildWhere's text, and " ORDER BY a.rowId" for the
        // default order; an empty where or order adds nothing.
        final String sql = String.format("%s%s%s",
                select,
                (TextUtil.isEmpty(where) ? "" : String.format(" WHERE %s", where)),
                (TextUtil.isEmpty(order) ? "" : String.format(" ORDER BY %s", order)));

        SurveyList list = new SurveyList();

        fillList(list, sql);
        return list;
    }

    public SurveyEntry findFirst(PromoFileKeyRecord filter) {
        // With no ORDER BY, SQLite decides which matching row comes first; returns null when
        // nothing matches.
        final SurveyList list = query(filter, null);
        return (list.size() > 0 ? list.get(0) : null);
    }

    public void fillList(SurveyList list, String sql) {
        Cursor cursor = rawQuery(sql);
        try {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    SurveyEntry entry = readRow(cursor);
                    // Rows for which readRow returns null are skipped, so the list can be shorter
                    // than the cursor.
                    if (entry != null) {
                        list.add(entry);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            // The cursor is closed even if readRow throws, and onListLoaded runs only after a
            // complete read.
            cursor.close();
        }

        onListLoaded(list);
    }

    /**
     * The row id from insert is narrowed to int. saveChildren runs only when that id is positive.
     */
    public int insertAndSync(SurveyEntry item) {
        ContentValues values = toContentValues(item, true);
        // SQLiteDatabase.insert returns -1 on failure, so a failed insert yields -1 and no
        // children are saved.
        int rowId = (int) database.getDatabase().insert(tableName, null, values);

        if (rowId > 0) {
            saveChildren(item);
        }

        return rowId;
    }

    public void saveChildren(SurveyEntry item) {
        if (item.owner != null) {
            // The linked survey is inserted with this DAO's database; a null owner saves nothing.
            item.owner.insertWith(database);
        }
    }

    /**
     * Column CallId takes item.callId and column SurveyId takes
     * item.surveyId. bindUpdate, toContentValues and readRow use the same mapping, so keep all four
     * in step.
     */
    public void bindInsert(SQLiteStatement statement, SurveyEntry item) {
        statement.bindString(1, TextUtil.formatDate(item.createdAt, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is always the time of binding, never a value taken from the item.
        statement.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(3, TextUtil.formatDate(item.closedAt, "yyyy-MM-dd'T'HH:mm:ss", ""));

        statement.bindLong(4, item.callId);
        statement.bindLong(5, item.surveyId);
    }

    public void bindUpdate(SQLiteStatement statement, SurveyEntry item) {
        statement.bindString(1, TextUtil.formatDate(item.createdAt, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(3, TextUtil.formatDate(item.closedAt, "yyyy-MM-dd'T'HH:mm:ss", ""));

        statement.bindLong(4, item.callId);
        statement.bindLong(5, item.surveyId);
    }

    public ContentValues toContentValues(SurveyEntry entry, boolean autoIncrement) {
        ContentValues values = new ContentValues();

        // Columns named in ignoredColumns are left out of the values; a null set means every
        // column is written.
        if (ignoredColumns == null || !ignoredColumns.contains("RegTime")) {
            // Unlike bindInsert, a missing createdAt or closedAt falls back to the current time,
            // so RegTime and ServerTime always get a value here.
            Date date = entry.createdAt != null ? entry.createdAt : Calendar.getInstance().getTime();
            values.put("RegTime", TextUtil.formatDate(date, "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if (ignoredColumns == null || !ignoredColumns.contains("ModiTime")) {
            Date date = Calendar.getInstance().getTime();
            values.put("ModiTime", TextUtil.formatDate(date, "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if (ignoredColumns == null || !ignoredColumns.contains("ServerTime")) {
            Date date = entry.closedAt != null ? entry.closedAt : Calendar.getInstance().getTime();
            values.put("ServerTime", TextUtil.formatDate(date, "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if (ignoredColumns == null || !ignoredColumns.contains("CallId")) {
            values.put("CallId", entry.callId);
        }
        if (ignoredColumns == null || !ignoredColumns.contains("SurveyId")) {
            values.put("SurveyId", entry.surveyId);
        }

        return values;
    }

    public void attachSurveys(SurveyList list) {
        final SurveyDao itemDao = new SurveyDao();
        // findById is called once per entry, keyed by surveyId, which holds the SurveyId column.
        itemDao.rowCount = 1;

        // One findById lookup runs per entry, so n entries cost n queries, and owner is set to
        // whatever each lookup returns.
        for (SurveyEntry task : list) {
            task.owner = itemDao.findById(task.surveyId);
        }
    }

    // Returns null when the row does not describe a valid entry.
    public SurveyEntry readRow(Cursor cursor) {
        final SurveyEntry entry = new SurveyEntry();
        int idx;

        idx = cursor.getColumnIndex("RegTime");
        // Each column is read only when the cursor has it and its value is not null, so a plain
        // select without the join still maps, and absent columns keep the entry's defaults.
        if (idx > -1 && !cursor.isNull(idx)) {
            entry.createdAt = TextUtil.parseDate(cursor.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
        }
        idx = cursor.getColumnIndex("ModiTime");
        if (idx > -1 && !cursor.isNull(idx)) {
            entry.updatedAt = TextUtil.parseDate(cursor.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
        }
        idx = cursor.getColumnIndex("ServerTime");
        if (idx > -1 && !cursor.isNull(idx)) {
            entry.closedAt = TextUtil.parseDate(cursor.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
        }
        idx = cursor.getColumnIndex("CallId");
        if (idx > -1 && !cursor.isNull(idx)) {
            entry.callId = cursor.getInt(idx);
        }
        idx = cursor.getColumnIndex("SurveyId");
        if (idx > -1 && !cursor.isNull(idx)) {
            entry.surveyId = cursor.getInt(idx);
        }

        // The enquiry id and name from the join go into state and note, with 0 and "" as the
        // defaults.
        entry.state = CursorUtil.getIntOrDefault(cursor, "EnquiryId", 0);
        entry.note = CursorUtil.getStringOrDefault(cursor, "EnquiryName", "");

        // Rows for which isPersistable() is false give null, and fillList drops them.
        return entry.isPersistable() ? entry : null;
    }
}
