/*
 * Maps rows of the reg_AddressFT table to Summary records and back. Reads go through
 * queryWithOrder, which joins a base SELECT, the WHERE text from buildWhereClause and an optional
 * ORDER BY. It hands that SQL to fillList, which turns each cursor row into a record with readRow
 * and then calls afterQuery. Writes use either statements compiled on first use and kept in
 * insertStatement and updateStatement until the matching close method runs, or insertValues, which
 * builds ContentValues. Dates are stored as text in the yyyy-MM-dd'T'HH:mm:ss pattern.
 */
package sk.alsato.tanzanit.dao2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.records.Note;
import sk.alsato.tanzanit.records.Summary;
import sk.alsato.tanzanit.records.SummaryList;

public class AddressFtDao extends TableDao {

    /**
     * Chains to the other constructor with a null database; the table name and default order are
     * still set there.
     */
    public AddressFtDao() {
        this(null);
    }

    // Called after a query has filled the list.
    public void afterQuery(SummaryList resultList) {

    }

    /**
     * The a alias in defaultOrder matches the alias that queryWithOrder gives the table in its
     * base SELECT.
     */
    public AddressFtDao(TanzanitDatabase database) {
        super.setDatabase(database);
        this.tableName = "reg_AddressFT";
        this.defaultOrder = "a.Name";
    }

    /**
     * The INSERT is compiled once and reused on later calls; clearBindings drops the previous
     * record's values before the five parameters are bound again. Returns the row id from
     * executeInsert, which is -1 when the insert fails.
     */
    public long insertRecord(Summary record) {
        if (this.insertStatement == null) {
            String sql = "INSERT INTO " + this.tableName + " (Name,RegTime,ModiTime,ServerTime,AddressId) VALUES (?,?,?,?,?)";
            this.insertStatement = this.database.getDatabase().compileStatement(sql);
        }
        this.insertStatement.clearBindings();
        this.bindInsertValues(this.insertStatement, record);
        return this.insertStatement.executeInsert();
    }

    /**
     * Releases the cached statement, so the next insertRecord compiles a fresh one.
     */
    public void closeInsertStatement() {
        if (this.insertStatement != null) {
            this.insertStatement.close();
            this.insertStatement = null;
        }
    }

    /**
     * Uses the same reuse scheme as insertRecord. AddressId is the fifth parameter and sits in the
     * WHERE clause, so the binder must put the key last. Returns the number of rows changed, 0
     * when no row has that id.
     */
    public int updateRecord(Summary record) {
        if (this.updateStatement == null) {
            String sql = "UPDATE " + this.tableName + " SET Name=?,RegTime=?,ModiTime=?,ServerTime=? WHERE AddressId=?";
            this.updateStatement = this.database.getDatabase().compileStatement(sql);
        }
        this.updateStatement.clearBindings();
        this.bindUpdateValues(this.updateStatement, record);
        return this.updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (this.updateStatement != null) {
            this.updateStatement.close();
            this.updateStatement = null;
        }
    }

    /**
     * Returns an empty string for a null filter. Text is accent-stripped, wrapped in % and quoted
     * by sqlEscapeString, so text abc gives a.Name LIKE '%abc%'. A sequence of 0 or less adds no
     * id condition; the collected conditions are combined by buildWhere, which also receives the
     * filter.
     */
    public String buildWhereClause(Note filter) {
        String where = "";
        if (filter != null) {
            ArrayList<String> whereList = new ArrayList<>();
            if (!TextUtil.isEmpty(filter.text)) {
                whereList.add(String.format("a.Name LIKE %s", DatabaseUtils.sqlEscapeString("%" + TextUtil.stripAccents(filter.text) + "%")));
            }
            if (filter.sequence > 0) {
                whereList.add(String.format("a.AddressId = %d", filter.sequence));
            }
            where = buildWhere(filter, whereList);
        }
        return where;
    }

    public void deleteById(int ident) {
        // The id goes in as a bound string argument; only the table name is formatted into the
        // SQL.
        this.database.execute(String.format("DELETE FROM %s WHERE AddressId = ?", new Object[]{this.tableName}), new String[]{String.valueOf(ident)});
    }

    /**
     * An empty order becomes null and then adds no ORDER BY; defaultOrder is not applied here. The
     * parts are joined as base SQL, then " WHERE " and the clause if it is non-empty, then " ORDER
     * BY " and the order if one is given.
     */
    public SummaryList queryWithOrder(Note filter, String order) {
        String baseSql = !TextUtil.isEmpty(this.customSelect) ? this.customSelect : String.format("SELECT a.* FROM %s a", new Object[]{this.tableName});
        String where = buildWhereClause(filter);
        if (TextUtil.isEmpty(order)) {
            order = null;
        }
        String sql = String.format("%s%s%s", new Object[]{baseSql, !TextUtil.isEmpty(where) ? String.format(" WHERE %s", new Object[]{where}) : "", !TextUtil.isEmpty(order) ? String.format(" ORDER BY %s", new Object[]{order}) : ""});
        SummaryList result = new SummaryList();
        fillList(result, sql);
        return result;
    }

    /**
     * The id travels in the filter's sequence field. An ident of 0 or less adds no id condition,
     * so the first row of the unfiltered query comes back instead.
     */
    public Summary findById(int ident) {
        Note f = new Note();
        f.sequence = ident;
        return findFirst(f);
    }

    /**
     * The query runs without ORDER BY, so which row is first when several match is left to SQLite;
     * returns null when no row matches.
     */
    public Summary findFirst(Note filter) {
        SummaryList res = queryWithOrder(filter, null);
        return res.size() > 0 ? res.get(0) : null;
    }

    /**
     * The cursor is closed in finally even if readRow throws, and afterQuery runs only after a
     * normal pass. readRow returns null for a row that fails isValid, and that null is added to
     * the list as an entry.
     */
    public void fillList(SummaryList resultList, String sql) {
        Cursor c = rawQuery(sql);
        try {
            int n = c.getCount();
            if (n > 0 && c.moveToFirst()) {
                do {
                    resultList.add(readRow(c));
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }
        afterQuery(resultList);
    }

    /**
     * Takes the ContentValues path instead of the compiled statement, so columns in ignoredColumns
     * are left out. The long row id is cast to int.
     */
    public int insertValues(Summary record) {
        ContentValues cv = toContentValues(record, true);
        return (int) this.database.getDatabase().insert(this.tableName, null, cv);
    }

    public void bindInsertValues(SQLiteStatement stmt, Summary record) {
        // An empty name is stored as NULL rather than as an empty string.
        if (TextUtil.isEmpty(record.text)) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, record.text);
        }
        stmt.bindString(2, TextUtil.formatDate(record.dateFrom, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime always takes the current time, not a value from the record.
        stmt.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(4, TextUtil.formatDate(record.dateModified, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(5, (long) record.documentKey);
    }

    /**
     * Binds in the same order as bindInsertValues; index 5 fills the WHERE AddressId=? of the
     * UPDATE.
     */
    public void bindUpdateValues(SQLiteStatement stmt, Summary record) {
        if (TextUtil.isEmpty(record.text)) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, record.text);
        }
        stmt.bindString(2, TextUtil.formatDate(record.dateFrom, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(4, TextUtil.formatDate(record.dateModified, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(5, (long) record.documentKey);
    }

    /**
     * A column is put only when ignoredColumns is null or does not name it. A null dateFrom or
     * dateModified falls back to the current time here.
     */
    public ContentValues toContentValues(Summary record, boolean includeKey) {
        ContentValues cv = new ContentValues();
        if (this.ignoredColumns == null || !this.ignoredColumns.contains("Name")) {
            cv.put("Name", record.text);
        }
        if (this.ignoredColumns == null || !this.ignoredColumns.contains("RegTime")) {
            cv.put("RegTime", TextUtil.formatDate(record.dateFrom != null ? record.dateFrom : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if (this.ignoredColumns == null || !this.ignoredColumns.contains("ModiTime")) {
            cv.put("ModiTime", TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if (this.ignoredColumns == null || !this.ignoredColumns.contains("ServerTime")) {
            cv.put("ServerTime", TextUtil.formatDate(record.dateModified != null ? record.dateModified : Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        }
        if (this.ignoredColumns == null || !this.ignoredColumns.contains("AddressId")) {
            cv.put("AddressId", Integer.valueOf(record.documentKey));
        }
        return cv;
    }

    /**
     * A missing or NULL column leaves its field at the default. ModiTime is read into dateTo,
     * while dateFrom takes RegTime and dateModified takes ServerTime. Returns null when isValid
     * rejects the record.
     */
    public Summary readRow(Cursor c) {
        Summary r = new Summary();
        int idx = c.getColumnIndex("Name");
        if (idx > -1 && !c.isNull(idx)) {
            r.text = c.getString(idx);
        }
        idx = c.getColumnIndex("RegTime");
        if (idx > -1 && !c.isNull(idx)) {
            r.dateFrom = TextUtil.parseDate(c.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
        }
        idx = c.getColumnIndex("ModiTime");
        if (idx > -1 && !c.isNull(idx)) {
            r.dateTo = TextUtil.parseDate(c.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
        }
        idx = c.getColumnIndex("ServerTime");
        if (idx > -1 && !c.isNull(idx)) {
            r.dateModified = TextUtil.parseDate(c.getString(idx), "yyyy-MM-dd'T'HH:mm:ss");
        }
        idx = c.getColumnIndex("AddressId");
        if (idx > -1 && !c.isNull(idx)) {
            r.documentKey = c.getInt(idx);
        }
        return r.isValid() ? r : null;
    }
}
