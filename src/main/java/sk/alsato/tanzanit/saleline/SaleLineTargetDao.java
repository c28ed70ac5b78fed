/*
 * Writes sale line targets to sl_Target from Reservation objects, using a cached INSERT and a
 * cached UPDATE statement. Unlike the other sale line tables shown, the second key column,
 * TargetId, is taken from the Reservation's totalNumber rather than a refId, matching how
 * SaleLineTargetParser fills it.
 */
package sk.alsato.tanzanit.saleline;

import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.schedule.Reservation;

public class SaleLineTargetDao extends TableDao {

    public SaleLineTargetDao() { this(null); }

    public SaleLineTargetDao(TanzanitDatabase db) {
        super.setDatabase(db);
        this.tableName = "sl_Target";
        this.defaultOrder = "a.rowId";
    }

    /**
     * Compiles once into insertStatement and reuses it on later calls; the result is the new row
     * ID, or -1 if the insert fails.
     */
    public long insertTarget(Reservation span) {
        if (insertStatement == null) {
            String sql = String.format("INSERT INTO %s (RegTime,ModiTime,ServerTime,SaleLineId,TargetId) VALUES (?,?,?,?,?)",
                    this.tableName);
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        insertStatement.clearBindings();
        this.bindInsertArgs(insertStatement, span);
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement != null) insertStatement.close();
    }

    /**
     * The WHERE pair comes from id and totalNumber, so changing totalNumber on a Reservation makes
     * the update look for a different row. The result is the number of rows changed.
     */
    public int updateTarget(Reservation span) {
        if (updateStatement == null) {
            String sql = String.format("UPDATE %s SET RegTime=?,ModiTime=?,ServerTime=?" +
                            " WHERE SaleLineId=? AND TargetId=?",
                    this.tableName);
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        this.bindUpdateArgs(updateStatement, span);
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) updateStatement.close();
    }

    /**
     * Binds Insert SQL statement arguments with Reservation values.
     *
     * @param stmt the SQLiteStatement to bind
     * @param t the Reservation object with values
     */
    public void bindInsertArgs(SQLiteStatement stmt, Reservation t) {
        stmt.bindString(1, TextUtil.formatDate(t.dateFrom, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is stamped from the current clock, not from the Reservation.
        stmt.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(3, TextUtil.formatDate(t.dateTo, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(4, t.id);
        // A parsed record with TargetId 12 holds totalNumber 12 and is written back here as
        // TargetId 12.
        stmt.bindLong(5, t.totalNumber);
    }

    /**
     * Binds Update SQL statement arguments with Reservation values.
     *
     * @param stmt the SQLiteStatement to bind
     * @param t the Reservation object with values
     */
    public void bindUpdateArgs(SQLiteStatement stmt, Reservation t) {
        stmt.bindString(1, TextUtil.formatDate(t.dateFrom, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(3, TextUtil.formatDate(t.dateTo, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(4, t.id);
        // Position 5 is TargetId in both statements, since the UPDATE's WHERE clause lists
        // TargetId last.
        stmt.bindLong(5, t.totalNumber);
    }

}
