/*
 * Maps rows of the pr_ProductFileData table to Task records and back, using cached SQLite
 * statements. Writes go through insertFileData or updateFileData. Each compiles its statement on
 * first use, clears the old bindings and hands the statement to a bind method that fills the
 * placeholders in column order. Reads build a SELECT from an optional Bed filter and run it
 * through fillFileData, which turns each cursor row into a Task with readFileData and then calls
 * the onFileDataLoaded hook. The compiled statements stay open between calls until the matching
 * close method is called.
 */
package sk.alsato.tanzanit.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.f.records.Bed;
import sk.alsato.tanzanit.f.records.Task;
import sk.alsato.tanzanit.f.records.TaskList;

/**
 * The constructors set the table name and default order; the insertStatement, updateStatement,
 * customSelect and database fields used below are inherited from TableDao.
 */
public class FileDataDao extends TableDao {

    /**
     * Passes null on to setDatabase, so a database has to be supplied before insertFileData or
     * updateFileData reach this.database.getDatabase().
     */
    public FileDataDao() {
        this(null);
    }

    public FileDataDao(TanzanitDatabase pDatabase) {
        super.setDatabase(pDatabase);
        this.tableName = "pr_ProductFileData";
        this.defaultOrder = "a.rowId";
    }

    /**
     * Empty hook that fillFileData calls with the filled list after the cursor is closed; a
     * subclass can override it to post-process loaded rows.
     */
    public void onFileDataLoaded(TaskList p) {
    }

    /*
     * INSERT
     */

    public long insertFileData(Task obj) {
        // The statement is compiled once per DAO and reused for every later insert until
        // closeInsertStatement sets the field back to null.
        if (this.insertStatement == null) {
            String query = "INSERT INTO " + this.tableName +
                    " (" +
                    "Position" + "," +
                    "RegTime" + "," +
                    "ModiTime" + "," +
                    "Extension" + "," +
                    "ServerTime" + "," +
                    "ProductId" + "," +
                    "FileDataId" +
                    ") VALUES (?,?,?,?,?,?,?)";
            this.insertStatement = this.database.getDatabase().compileStatement(query);
        }
        // Clearing first ensures that no value bound for the previous Task stays on the reused
        // statement.
        this.insertStatement.clearBindings();
        this.bindInsertFileData(this.insertStatement, obj);
        // Returns the row id that SQLite reports for the inserted row.
        return this.insertStatement.executeInsert();
    }

    /**
     * Releases the cached insert statement; the next insertFileData then compiles a fresh one, so
     * calling this between inserts only costs a recompile.
     */
    public void closeInsertStatement() {
        if (this.insertStatement != null) {
            this.insertStatement.close();
            this.insertStatement = null;
        }
    }

    /*
     * UPDATE
     */

    public int updateFileData(Task obj) {
        // The five SET values and the two WHERE keys follow the insert's column order (Position,
        // RegTime, ModiTime, Extension, ServerTime, ProductId, FileDataId), which is why
        // bindUpdateFileData can bind exactly like bindInsertFileData.
        if (this.updateStatement == null) {
            String query = "UPDATE " + this.tableName +
                    " SET " +
                    "Position=?" + "," +
                    "RegTime=?" + "," +
                    "ModiTime=?" + "," +
                    "Extension=?" + "," +
                    "ServerTime=?" + "" +
                    " WHERE " +
                    "ProductId=?" + " AND " +
                    "FileDataId=?";
            this.updateStatement = this.database.getDatabase().compileStatement(query);
        }
        this.updateStatement.clearBindings();
        this.bindUpdateFileData(this.updateStatement, obj);
        // Returns how many rows matched both ProductId and FileDataId; 0 means no such row existed
        // and nothing was written.
        return this.updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (this.updateStatement != null) {
            this.updateStatement.close();
            this.updateStatement = null;
        }
    }

    /**
     * A null Bed yields no conditions. For example, position 0, productId 12 and fileDataId -3 add
     * "a.ProductId = 12" and "a.FileDataId = -3" and leave position out; buildWhere then receives
     * the list together with the Bed.
     */
    public String buildFilterClause(Bed obj) {
        String result = "";
        if (obj != null) {
            ArrayList<String> where = new ArrayList<>();
            if (obj.position > 0) {
                where.add(String.format("a.Position = %d", obj.position));
            }
            if (obj.productId > 0) {
                where.add(String.format("a.ProductId = %d", obj.productId));
            }
            if (obj.fileDataId != 0) { // fileDataId may be negative
                where.add(String.format("a.FileDataId = %d", obj.fileDataId));
            }
            result = this.buildWhere(obj, where);
        }
        return result;
    }

    public TaskList queryFileData(Bed obj, String orderBy) {
        String query;
        // No customSelect is set in this class, so the plain select over alias a is used unless
        // something else assigns one.
        String query1 = !TextUtil.isEmpty(this.customSelect) ? this.customSelect : String.format("SELECT a.* FROM %s a", this.tableName);
        String where = this.buildFilterClause(obj);
        // An empty orderBy produces no ORDER BY at all; defaultOrder is not applied by this
        // method.
        String order = TextUtil.isEmpty(orderBy) ? null : orderBy;
        // For example, where "a.ProductId = 12" and orderBy "a.Position" give SELECT a.* FROM
        // pr_ProductFileData a WHERE a.ProductId = 12 ORDER BY a.Position.
        query = String.format("%s%s%s"
                , query1
                , !TextUtil.isEmpty(where) ? String.format(" WHERE %s", where) : ""
                , !TextUtil.isEmpty(order) ? String.format(" ORDER BY %s", order) : ""
        );
        TaskList p = new TaskList();
        this.fillFileData(p, query);
        return p;
    }

    /**
     * Runs the filter without ordering and returns the first row, or null when none matched; with
     * several matches, SQLite decides which row comes first.
     */
    public Task findFileData(Bed obj) {
        ArrayList<Task> filesData = this.queryFileData(obj, null);
        if (filesData.size() > 0) {
            return filesData.get(0);
        } else return null;
    }

    public void fillFileData(TaskList obj, String query) {
        Cursor c = this.rawQuery(query);
        try {
            // The getCount and moveToFirst checks both guard the empty result, so a query with no
            // rows leaves the list untouched.
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {
                    do {
                        // readFileData returns null for a row that fails isValid, and that null is
                        // still added, so callers walking the list may meet null entries.
                        obj.add(this.readFileData(c));
                    } while (c.moveToNext());
                }
            }
        } finally {
            // Closing in finally releases the cursor even if readFileData throws; in that case
            // onFileDataLoaded is not reached.
            c.close();
        }
        this.onFileDataLoaded(obj);
    }

    /**
     * The bind order must follow the INSERT column list, with bindIndex stepping from 1 to 7, one
     * step per placeholder.
     */
    public void bindInsertFileData(SQLiteStatement insertStatement, Task obj) {
        int bindIndex = 1;
        insertStatement.bindLong(bindIndex++, obj.position);
        insertStatement.bindString(bindIndex++, TextUtil.formatDate(obj.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is stamped with the device's current time at bind time, not taken from the
        // Task.
        insertStatement.bindString(bindIndex++, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        // An empty extension is stored as SQL NULL.
        if (TextUtil.isEmpty(obj.extension)) {
            insertStatement.bindNull(bindIndex++);
        } else {
            insertStatement.bindString(bindIndex++, obj.extension);
        }
        insertStatement.bindString(bindIndex++, TextUtil.formatDate(obj.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        insertStatement.bindLong(bindIndex++, obj.productId);
        insertStatement.bindLong(bindIndex++, obj.fileDataId);

    }

    /**
     * Binds the same seven values in the same order as bindInsertFileData; the last two land in
     * the WHERE clause and pick the row to change.
     */
    public void bindUpdateFileData(SQLiteStatement updateStatement, Task obj) {
        int bindIndex = 1;
        updateStatement.bindLong(bindIndex++, obj.position);
        updateStatement.bindString(bindIndex++, TextUtil.formatDate(obj.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        updateStatement.bindString(bindIndex++, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (TextUtil.isEmpty(obj.extension)) {
            updateStatement.bindNull(bindIndex++);
        } else {
            updateStatement.bindString(bindIndex++, obj.extension);
        }
        updateStatement.bindString(bindIndex++, TextUtil.formatDate(obj.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        updateStatement.bindLong(bindIndex++, obj.productId);
        updateStatement.bindLong(bindIndex++, obj.fileDataId);

    }

    /**
     * Each column is read only when the cursor has it and it is not NULL, so a query that selects
     * fewer columns, or holds NULLs, leaves the Task's defaults in place.
     */
    public Task readFileData(Cursor c) {
        Task obj = new Task();

        int index = c.getColumnIndex("Position");
        if (index > -1 && !c.isNull(index)) {
            obj.position = c.getInt(index);
        }
        index = c.getColumnIndex("RegTime");
        if (index > -1 && !c.isNull(index)) {
            String v = c.getString(index);
            obj.regTime = TextUtil.parseDate(v, "yyyy-MM-dd'T'HH:mm:ss");
        }
        // ModiTime is parsed but not stored
        index = c.getColumnIndex("ModiTime");
        if (index > -1 && !c.isNull(index)) {
            String v = c.getString(index);
            Date date = TextUtil.parseDate(v, "yyyy-MM-dd'T'HH:mm:ss");
        }
        index = c.getColumnIndex("Extension");
        if (index > -1 && !c.isNull(index)) {
            obj.extension = c.getString(index);
        }
        index = c.getColumnIndex("ServerTime");
        if (index > -1 && !c.isNull(index)) {
            String v = c.getString(index);
            obj.serverTime = TextUtil.parseDate(v, "yyyy-MM-dd'T'HH:mm:ss");
        }
        index = c.getColumnIndex("ProductId");
        if (index > -1 && !c.isNull(index)) {
            obj.productId = c.getInt(index);
        }
        index = c.getColumnIndex("FileDataId");
        if (index > -1 && !c.isNull(index)) {
            obj.fileDataId = c.getInt(index);
        }

        // A row that fails isValid comes back as null instead of a Task.
        return obj.isValid() ? obj : null;
    }

}
