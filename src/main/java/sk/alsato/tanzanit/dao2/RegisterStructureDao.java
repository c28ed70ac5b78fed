/*
 * Writes rows of reg_RegisterStructure from Seat records, mapping row and column to RegisterId and
 * MasterId. insertRow and updateRow compile their statement on first use, cache it in the
 * inherited field and refill it for each call through bindInsert or bindUpdate; the close methods
 * release the cached statements.
 */
package sk.alsato.tanzanit.dao2;

import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.records.Seat;

public class RegisterStructureDao extends TableDao {
    public RegisterStructureDao() {
        this(null);
    }

    public RegisterStructureDao(TanzanitDatabase database) {
        super.setDatabase(database);
        tableName = "reg_RegisterStructure";
        // Listings are ordered by the SQLite rowid column by default.
        defaultOrder = "a.rowId";
    }

    public long insertRow(Seat row) {
        if (insertStatement == null) {
            String sql = "INSERT INTO " + tableName
                    + " (RegTime,ModiTime,ServerTime,RegisterId,MasterId) VALUES (?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        insertStatement.clearBindings();
        bindInsert(insertStatement, row);
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
        }
    }

    /**
     * RegisterId and MasterId form the WHERE key, so only the three timestamps are rewritten; the
     * return value is the count of affected rows.
     */
    public int updateRow(Seat row) {
        if (updateStatement == null) {
            String sql = "UPDATE " + tableName
                    + " SET RegTime=?,ModiTime=?,ServerTime=? WHERE RegisterId=? AND MasterId=?";
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        bindUpdate(updateStatement, row);
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
        }
    }


    /**
     * Order matches the insert column list: RegTime from startDate, ModiTime as now, ServerTime
     * from endDate, then RegisterId from row and MasterId from column. bindUpdate uses the same
     * order, where the last two fill the WHERE key.
     */
    public void bindInsert(SQLiteStatement stmt, Seat record) {
        stmt.bindString(1, TextUtil.formatDate(record.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(3, TextUtil.formatDate(record.endDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(4, record.row);
        stmt.bindLong(5, record.column);
    }

    public void bindUpdate(SQLiteStatement stmt, Seat record) {
        stmt.bindString(1, TextUtil.formatDate(record.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(3, TextUtil.formatDate(record.endDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(4, record.row);
        stmt.bindLong(5, record.column);
    }

}
