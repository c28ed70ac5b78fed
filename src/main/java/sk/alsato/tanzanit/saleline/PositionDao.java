/*
 * Stores work positions from sync responses in the sl_Position table, carrying each position in an
 * Event whose generic fields hold the columns. insert and update each compile their SQL on first
 * use into a statement field kept by the base class, then reuse it for later rows, so a batch of
 * writes should end with the matching close call. Both bind methods fill the nine placeholders in
 * the same order. This works because the insert column list ends with PositionId and the update
 * ends with its WHERE PositionId placeholder.
 */
package sk.alsato.tanzanit.saleline;

import android.database.sqlite.SQLiteStatement;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.schedule.Event;

import java.util.Calendar;

/**
 * Pracovne pozicie (tabulka sl_Position).
 */
public class PositionDao extends TableDao {

    public PositionDao() {
        this(null);
    }

    public PositionDao(TanzanitDatabase database) {
        super.setDatabase(database);

        tableName = "sl_Position";
        defaultOrder = "a.Name";
    }

    /**
     * Returns the rowid of the new row from executeInsert. clearBindings drops the previous
     * record's values before the new ones are bound.
     */
    public long insert(Event record) {
        if (insertStatement == null) {
            String query = "INSERT INTO " + tableName + " (" +
                    "SaleLineId,JobPositionId,Name,RegTime,ModiTime,State,ServerTime,NameASCII,PositionId" +
                    ") VALUES (?,?,?,?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(query);
        }
        insertStatement.clearBindings();
        bindInsertArgs(insertStatement, record);
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement != null) insertStatement.close();
    }

    /**
     * Returns the count of rows whose PositionId equals rec.id, so 0 means no such position is
     * stored yet.
     */
    public int update(Event record) {
        if (updateStatement == null) {
            String query = "UPDATE " + tableName + " SET " +
                    "SaleLineId=?,JobPositionId=?,Name=?,RegTime=?,ModiTime=?,State=?,ServerTime=?,NameASCII=? " +
                    "WHERE PositionId=?";
            updateStatement = database.getDatabase().compileStatement(query);
        }
        updateStatement.clearBindings();
        bindUpdateArgs(updateStatement, record);
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) updateStatement.close();
    }

    /**
     * Binds number, priority, title, startDate, the current time, capacity, endDate, the stripped
     * title and id, in column order.
     */
    public void bindInsertArgs(SQLiteStatement stmt, Event rec) {
        // The index starts at 1 because SQLite placeholders are 1-based. Each bind increments it,
        // so the order of the calls below must match the column list in insert: number, time,
        // code, dateFrom, now, flag, dateTo, stripped code, id.
        int bi = 1;
        stmt.bindLong(bi++, rec.number);
        stmt.bindLong(bi++, rec.time);
        // An empty or missing name is stored as SQL NULL rather than as an empty string, and the
        // same test decides NameASCII below.
        if (TextUtil.isEmpty(rec.code)) {
            stmt.bindNull(bi++);
        } else {
            stmt.bindString(bi++, rec.code);
        }
        stmt.bindString(bi++, TextUtil.formatDate(rec.dateFrom, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is always the device's current time at the moment of writing, whatever the
        // record holds.
        stmt.bindString(bi++, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(bi++, rec.flag);
        stmt.bindString(bi++, TextUtil.formatDate(rec.dateTo, "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (TextUtil.isEmpty(rec.code)) {
            stmt.bindNull(bi++);
        } else {
            // NameASCII holds the name passed through TextUtil.stripAccentsLower, derived here at
            // write time rather than taken from the record.
            stmt.bindString(bi++, TextUtil.stripAccentsLower(rec.code));
        }
        stmt.bindLong(bi++, rec.id);
    }

    /**
     * Binds exactly the same sequence as bindInsertArgs. The last value, rec.id, lands on the
     * WHERE PositionId placeholder, so the SET list must keep its eight columns in this order.
     */
    public void bindUpdateArgs(SQLiteStatement stmt, Event rec) {
        int bi = 1;
        stmt.bindLong(bi++, rec.number);
        stmt.bindLong(bi++, rec.time);
        if (TextUtil.isEmpty(rec.code)) {
            stmt.bindNull(bi++);
        } else {
            stmt.bindString(bi++, rec.code);
        }
        stmt.bindString(bi++, TextUtil.formatDate(rec.dateFrom, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(bi++, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(bi++, rec.flag);
        stmt.bindString(bi++, TextUtil.formatDate(rec.dateTo, "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (TextUtil.isEmpty(rec.code)) {
            stmt.bindNull(bi++);
        } else {
            stmt.bindString(bi++, TextUtil.stripAccentsLower(rec.code));
        }
        stmt.bindLong(bi++, rec.id);
    }

}
