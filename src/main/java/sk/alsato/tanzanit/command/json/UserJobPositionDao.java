/*
 * Writes user–job-position rows into the usr_UserJobPosition table from Signature items. Insert
 * and update each compile their SQL on first use, cache the statement and reuse it, clearing old
 * bindings before each call. The close methods release a cached statement, so the next call
 * compiles it again. Both statements bind the same five values in the same order: sequence as
 * UserId, kind as JobPositionId, signedDate as RegTime, the current time as ModiTime and
 * expiryDate as ServerTime.
 */
package sk.alsato.tanzanit.command.json;

import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model6.Signature;

public class UserJobPositionDao extends TableDao {
    public UserJobPositionDao() {
        this(null);
    }

    public UserJobPositionDao(TanzanitDatabase database) {
        super.setDatabase(database);
        this.tableName = "usr_UserJobPosition";
        this.defaultOrder = "a.rowId";
    }

    public long insert(Signature item) {
        // The compiled statement is kept between calls, so the database must stay open until
        // closeInsertStatement is called.
        if (insertStatement == null) {
            String sqlInsert = "INSERT INTO " + tableName + " (RegTime,ModiTime,ServerTime,UserId,JobPositionId) VALUES (?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sqlInsert);
        }

        insertStatement.clearBindings();

        bindInsertValues(insertStatement, item);
        // SQLite returns the new row id, or -1 when the insert fails.
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
            insertStatement = null;
        }
    }

    public int update(Signature item) {
        if (updateStatement == null) {
            // UserId and JobPositionId come last in the WHERE clause, so bindUpdateValues can use
            // the same parameter order as the insert.
            String updateSql = "UPDATE " + tableName + " SET RegTime=?,ModiTime=?,ServerTime=? WHERE UserId=? and JobPositionId=?";
            updateStatement = database.getDatabase().compileStatement(updateSql);
        }

        updateStatement.clearBindings();

        bindUpdateValues(updateStatement, item);
        // Returns the number of rows changed; 0 means no row matched the user and job position
        // pair.
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
            updateStatement = null;
        }
    }

    public void bindInsertValues(SQLiteStatement stmt, Signature item) {
        stmt.bindString(1, TextUtil.formatDate(item.signedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is stamped with the device's current time, not taken from the item.
        stmt.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(3, TextUtil.formatDate(item.expiryDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(4, item.sequence);
        stmt.bindLong(5, item.kind);
    }

    public void bindUpdateValues(SQLiteStatement stmt, Signature item) {
        stmt.bindString(1, TextUtil.formatDate(item.signedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(3, TextUtil.formatDate(item.expiryDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(4, item.sequence);
        stmt.bindLong(5, item.kind);
    }
}
