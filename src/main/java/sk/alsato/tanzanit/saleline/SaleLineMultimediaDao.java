/*
 * Persists sale line multimedia links in sl_Multimedia from Session objects through a cached
 * INSERT and a cached UPDATE statement. The close methods release a cached statement and reset its
 * field, so a later insertMultimedia or updateMultimedia compiles a fresh one. This lets a caller
 * close the statements after a batch and keep using the same DAO.
 */
package sk.alsato.tanzanit.saleline;

import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.schedule.Session;

public class SaleLineMultimediaDao extends TableDao {

    public SaleLineMultimediaDao() { this(null); }

    public SaleLineMultimediaDao(TanzanitDatabase db) {
        super.setDatabase(db);
        this.tableName = "sl_Multimedia";
        this.defaultOrder = "a.rowId";
    }

    /**
     * Returns the new row ID from executeInsert, or -1 if SQLite rejects the row.
     */
    public long insertMultimedia(Session session) {
        if (insertStatement == null) {
            String sql = String.format("INSERT INTO %s (RegTime,ModiTime,ServerTime,SaleLineId,MultimediaId) VALUES (?,?,?,?,?)",
                    this.tableName);
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        insertStatement.clearBindings();
        this.bindInsertArgs(insertStatement, session);
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement != null) {
            // Resetting the field to null is what makes the null check in insertMultimedia compile
            // again rather than reach for a released statement.
            insertStatement.close();
            insertStatement = null;
        }
    }

    /**
     * Returns the count of rows whose SaleLineId and MultimediaId equal the Session's id and
     * refId; 0 means there was nothing to update.
     */
    public int updateMultimedia(Session session) {
        if (updateStatement == null) {
            String sql = String.format("UPDATE %s SET RegTime=?,ModiTime=?,ServerTime=?" +
                            " WHERE SaleLineId=? AND MultimediaId=?",
                    this.tableName);
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        this.bindUpdateArgs(updateStatement, session);
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
            updateStatement = null;
        }
    }

    public void bindInsertArgs(SQLiteStatement stmt, Session t) {
        stmt.bindString(1, TextUtil.formatDate(t.dateFrom, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(3, TextUtil.formatDate(t.dateTo, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(4, t.id);
        // The int id and refId widen to long here with no loss.
        stmt.bindLong(5, t.refId);
    }

    public void bindUpdateArgs(SQLiteStatement stmt, Session t) {
        stmt.bindString(1, TextUtil.formatDate(t.dateFrom, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(3, TextUtil.formatDate(t.dateTo, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(4, t.id);
        stmt.bindLong(5, t.refId);
    }

}
