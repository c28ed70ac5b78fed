/*
 * Stores call sections in the call_Section table as QuantityEntry records. The layout matches the
 * sample DAO: cached compiled statements for insert and update, ContentValues for save, and a
 * query path of buildWhere, queryList, fillList, readRecord and afterLoad. A section row carries a
 * Duration value, held in the entry's quantity, next to the call and section keys and three time
 * columns. A cached statement stays open until its close method runs.
 */
package sk.alsato.tanzanit.call;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model2.DocumentRecord;
import sk.alsato.tanzanit.model2.QuantityEntry;
import sk.alsato.tanzanit.model2.QuantityList;
import d.a.a.util.TextUtil;

/**
 * DAO for call sections
 */
public class CallSectionDao extends TableDao {

    /**
     * The writers format dates with this pattern and readRecord parses them with it, so text
     * stored in any other form would not parse back.
     */
    private static final String DATETIME_FORMAT             = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String COL_REG_TIME                = "RegTime";
    private static final String COL_MODI_TIME               = "ModiTime";
    private static final String COL_SERVER_TIME             = "ServerTime";
    private static final String COL_CALL_ID                 = "CallId";
    /**
     * The column carries QuantityEntry.siteId in both directions.
     */
    private static final String COL_SECTION_ID              = "SectionId";
    /**
     * The column carries QuantityEntry.quantity. buildWhere also matches it against the filter's
     * type.
     */
    private static final String COL_DURATION                = "Duration";

    public CallSectionDao() {
        this(null);
    }

    /**
     * Every statement and query below is built from tableName and defaultOrder, so both must be
     * set here first.
     */
    public CallSectionDao(TanzanitDatabase database) {
        super.setDatabase(database);
        tableName = "call_Section";
        defaultOrder = "a.rowId";
    }

    /**
     * fillList calls this hook after the cursor is closed; here it does nothing.
     */
    public void afterLoad(QuantityList result) {}

    public long insertRecord(QuantityEntry record) {
        // The statement is compiled once and reused until closeInsertStatement drops it; it holds
        // six placeholders, with Duration first.
        if (insertStatement == null) {
            // compile insert statement
            String sql = "INSERT INTO " + tableName +
                " (" + COL_DURATION + "," + COL_REG_TIME + "," + COL_MODI_TIME + "," + COL_SERVER_TIME + "," + COL_CALL_ID + "," + COL_SECTION_ID + ")" +
                " VALUES (?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        // Bindings are cleared so that no value from the previous record stays on the reused
        // statement.
        insertStatement.clearBindings();
        bindInsert(insertStatement, record);
        // executeInsert returns the new row id, or -1 when the insert fails.
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
            insertStatement = null;
        }
    }

    /**
     * The row is matched by CallId and SectionId; Duration and the three time columns are
     * overwritten. The return value is the count of changed rows, 0 when none match.
     */
    public int updateRecord(QuantityEntry record) {
        if (updateStatement == null) {
            // compile update statement
            String sql = "UPDATE " + tableName + " SET " +
                COL_DURATION + "=?," + COL_REG_TIME + "=?," + COL_MODI_TIME + "=?," + COL_SERVER_TIME + "=?" +
                " WHERE " + COL_CALL_ID + "=?" + " AND " + COL_SECTION_ID + "=?";
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        bindUpdate(updateStatement, record);
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
            updateStatement = null;
        }
    }

    /**
     * The method adds up to three equality conditions. Duration and SectionId are used only when
     * type or sequence is positive, while CallId is used for any non-zero code, negative ones
     * included. For example, type 0, code 4 and sequence 2 give the CallId and SectionId
     * conditions.
     */
    public String buildWhere(DocumentRecord filter) {
        if (filter != null) {
            ArrayList<String> where = new ArrayList<String>();
            if (filter.type > 0) {
                where.add(String.format("a.%s = %d", COL_DURATION, filter.type));
            }
            if (filter.code != 0) {
                where.add(String.format("a.%s = %d", COL_CALL_ID, filter.code));
            }
            if (filter.sequence > 0) {
                where.add(String.format("a.%s = %d", COL_SECTION_ID, filter.sequence));
            }
            return buildWhere(filter, where);
        }
        // With no filter the text is empty, so queryList adds no WHERE clause.
        return "";
    }

    /**
     * Every section row of the call is deleted in one statement with a bound id.
     */
    public void deleteByCallId(int callId) {
        String sql = String.format("DELETE FROM %s WHERE %s = ?", tableName, COL_CALL_ID);
        database.execute(sql, new String[]{String.valueOf(callId)});
    }

    public QuantityList findList(DocumentRecord filter) {
        return queryList(filter, defaultOrder);
    }

    /**
     * The query text is select, then an optional " WHERE ...", then an optional " ORDER BY ...". A
     * customSelect must alias the table as "a" for the conditions to resolve.
     */
    public QuantityList queryList(DocumentRecord filter, String orderBy) {
        String selectBase;
        if (TextUtil.isEmpty(customSelect)) {
            selectBase = String.format("SELECT a.* FROM %s a", tableName);
        } else {
            selectBase = customSelect;
        }

        String where = buildWhere(filter);
        if (TextUtil.isEmpty(orderBy)) orderBy = null;

        String sql = String.format("%s%s%s", selectBase,
            (!TextUtil.isEmpty(where)) ? String.format(" WHERE %s", where) : "",
            (!TextUtil.isEmpty(orderBy)) ? String.format(" ORDER BY %s", orderBy) : ""
        );

        QuantityList result = new QuantityList();
        fillList(result, sql);

        return result;
    }

    public void fillList(QuantityList result, String sql) {
        // The cursor is closed in the finally block even when reading a row throws, and afterLoad
        // runs only after a complete read.
        Cursor cur = rawQuery(sql);
        try {
            if (cur.getCount() > 0 && cur.moveToFirst()) {
                do {
                    QuantityEntry record = readRecord(cur);
                    result.add(record);
                } while (cur.moveToNext());
            }
        } finally {
            cur.close();
        }
        afterLoad(result);
    }

    public int save(QuantityEntry result) {
        ContentValues values = toContentValues(result, true);
        // SQLiteDatabase.insert returns the row id, or -1 on error, narrowed to int. Sections have
        // no child data to store afterwards.
        return (int) database.getDatabase().insert(tableName, null, values);
    }

    /**
     * The indexes follow insertRecord's column order: Duration, RegTime, ModiTime, ServerTime,
     * CallId, SectionId. ModiTime is always the current time.
     */
    public void bindInsert(SQLiteStatement stmt, QuantityEntry record) {
        stmt.bindLong(1, record.quantity);
        stmt.bindString(2, TextUtil.formatDate(record.createdAt, DATETIME_FORMAT, ""));
        stmt.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), DATETIME_FORMAT, ""));
        stmt.bindString(4, TextUtil.formatDate(record.validUntil, DATETIME_FORMAT, ""));

        stmt.bindLong(5, record.callId);
        stmt.bindLong(6, record.siteId);
    }

    /**
     * Indexes 1 to 4 fill the SET columns and indexes 5 and 6 fill the WHERE keys of
     * updateRecord's SQL.
     */
    public void bindUpdate(SQLiteStatement stmt, QuantityEntry record) {
        stmt.bindLong(1, record.quantity);
        stmt.bindString(2, TextUtil.formatDate(record.createdAt, DATETIME_FORMAT, ""));
        stmt.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), DATETIME_FORMAT, ""));
        stmt.bindString(4, TextUtil.formatDate(record.validUntil, DATETIME_FORMAT, ""));

        stmt.bindLong(5, record.callId);
        stmt.bindLong(6, record.siteId);
    }

    /**
     * Columns named in ignoredColumns are left out. A null createdAt or validUntil is replaced by
     * the current time before formatting.
     */
    public ContentValues toContentValues(QuantityEntry record, boolean addDefaults) {
        ContentValues values = new ContentValues();
        if (ignoredColumns == null || !ignoredColumns.contains(COL_DURATION)) {
            values.put(COL_DURATION, record.quantity);
        }
        if (ignoredColumns == null || !ignoredColumns.contains(COL_REG_TIME)) {
            Date createdAt = (record.createdAt != null) ? record.createdAt : Calendar.getInstance().getTime();
            values.put(COL_REG_TIME, TextUtil.formatDate(createdAt, DATETIME_FORMAT, ""));
        }
        if (ignoredColumns == null || !ignoredColumns.contains(COL_MODI_TIME)) {
            values.put(COL_MODI_TIME, TextUtil.formatDate(Calendar.getInstance().getTime(), DATETIME_FORMAT, ""));
        }
        if (ignoredColumns == null || !ignoredColumns.contains(COL_SERVER_TIME)) {
            Date deletedAt = (record.validUntil != null) ? record.validUntil : Calendar.getInstance().getTime();
            values.put(COL_SERVER_TIME, TextUtil.formatDate(deletedAt, DATETIME_FORMAT, ""));
        }
        if (ignoredColumns == null || !ignoredColumns.contains(COL_CALL_ID)) {
            values.put(COL_CALL_ID, record.callId);
        }
        if (ignoredColumns == null || !ignoredColumns.contains(COL_SECTION_ID)) {
            values.put(COL_SECTION_ID, record.siteId);
        }
        return values;
    }

    /**
     * Each column is looked up by name, so an absent or NULL column leaves that field at its
     * QuantityEntry default.
     */
    public QuantityEntry readRecord(Cursor cur) {
        QuantityEntry record = new QuantityEntry();

        int column = cur.getColumnIndex(COL_DURATION);
        if (column > -1 && !cur.isNull(column)) {
            record.quantity = cur.getInt(column);
        }
        column = cur.getColumnIndex(COL_REG_TIME);
        if (column > -1 && !cur.isNull(column)) {
            record.createdAt = TextUtil.parseDate(cur.getString(column), DATETIME_FORMAT);
        }
        column = cur.getColumnIndex(COL_MODI_TIME);
        if (column > -1 && !cur.isNull(column)) {
            record.updatedAt = TextUtil.parseDate(cur.getString(column), DATETIME_FORMAT);
        }
        column = cur.getColumnIndex(COL_SERVER_TIME);
        if (column > -1 && !cur.isNull(column)) {
            record.validUntil = TextUtil.parseDate(cur.getString(column), DATETIME_FORMAT);
        }
        column = cur.getColumnIndex(COL_CALL_ID);
        if (column > -1 && !cur.isNull(column)) {
            record.callId = cur.getInt(column);
        }
        column = cur.getColumnIndex(COL_SECTION_ID);
        if (column > -1 && !cur.isNull(column)) {
            record.siteId = cur.getInt(column);
        }

        // The record is returned only when isPersistable accepts it; otherwise the result is null.
        return record.isPersistable() ? record : null;
    }
}
