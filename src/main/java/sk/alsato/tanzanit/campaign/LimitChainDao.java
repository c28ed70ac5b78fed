/*
 * Writes ActivityPeriod objects into the camp_LimitChain table. Each row is identified by the
 * CampaignId and ChainId pair, held in the item's id and kind, and item.length is stored in Valid.
 * Insert and update each compile one statement lazily and refill it on every call. The close
 * methods also clear the field, so the next call compiles a fresh statement. Rows are ordered by
 * a.rowId by default, and ModiTime is set to the current time on each write.
 */
package sk.alsato.tanzanit.campaign;

import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.activity.ActivityPeriod;

public class LimitChainDao extends TableDao {

    ////////////////////////////////////////////////////////////////////////////
    //
    //  Construction
    //
    ////////////////////////////////////////////////////////////////////////////
    public LimitChainDao() { this(null); }

    public LimitChainDao(TanzanitDatabase database) {
        super.setDatabase(database);
        tableName = "camp_LimitChain";
        defaultOrder = "a.rowId";
    }


    ////////////////////////////////////////////////////////////////////////////
    //
    //  Inserting
    //
    ////////////////////////////////////////////////////////////////////////////
    public long insertLimitChain(ActivityPeriod item) {
        // This column order fixes the bind positions: three timestamps, then Valid, then the two
        // key columns.
        if (insertStatement == null) {
            String query = "INSERT INTO " + tableName +
                    " (RegTime,ModiTime,ServerTime,Valid,CampaignId,ChainId)" +
                    " VALUES (?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(query);
        }
        insertStatement.clearBindings();
        bindInsert(insertStatement, item);
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        SQLiteStatement stmt = insertStatement;
        if (stmt != null)
            stmt.close();
        // Resetting the field after closing makes insertLimitChain compile a new statement next
        // time, instead of reusing the closed one.
        insertStatement = null;
    }


    ////////////////////////////////////////////////////////////////////////////
    //
    //  Updating
    //
    ////////////////////////////////////////////////////////////////////////////
    public int updateLimitChain(ActivityPeriod item) {
        if (updateStatement == null) {
            // The key columns come last, in the WHERE clause, so the insert's bind order fills
            // this statement too: positions 5 and 6 are CampaignId, then ChainId.
            String query = "UPDATE " + tableName +
                    " SET RegTime=?,ModiTime=?,ServerTime=?,Valid=?" +
                    " WHERE CampaignId=? AND ChainId=?";
            updateStatement = database.getDatabase().compileStatement(query);
        }
        updateStatement.clearBindings();
        bindUpdate(updateStatement, item);
        // Returns the number of rows changed, which is 0 when no row matches the CampaignId and
        // ChainId pair.
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        SQLiteStatement stmt = updateStatement;
        if (stmt != null)
            stmt.close();
        // Resetting the field after closing makes updateLimitChain compile a new statement next
        // time.
        updateStatement = null;
    }


    ////////////////////////////////////////////////////////////////////////////
    //
    //  SQLite API
    //
    ////////////////////////////////////////////////////////////////////////////
    public void bindInsert(SQLiteStatement stmt, ActivityPeriod item) {
        int argc = 0;
        stmt.bindString(++argc, TextUtil.formatDate(item.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(++argc, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(++argc, TextUtil.formatDate(item.endDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // item.length goes to Valid, item.id to CampaignId and item.kind to ChainId, matching the
        // mapping in LimitChainJsonReader.
        stmt.bindLong(++argc, item.length);
        stmt.bindLong(++argc, item.id);
        stmt.bindLong(++argc, item.kind);
    }

    public void bindUpdate(SQLiteStatement stmt, ActivityPeriod item) {
        int argc = 0;
        stmt.bindString(++argc, TextUtil.formatDate(item.startDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is always the moment of binding, not a value taken from the item.
        stmt.bindString(++argc, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(++argc, TextUtil.formatDate(item.endDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(++argc, item.length);
        stmt.bindLong(++argc, item.id);
        stmt.bindLong(++argc, item.kind);
    }
}
