/*
 * Maps Block objects to rows of sl_PersonSpec, which links a sale line to a specialization code,
 * and builds a read query over that table. Writes go through a cached INSERT and a cached UPDATE
 * statement, which the close methods release and reset so the next write compiles anew.
 * buildSpecQuery joins the positions a user holds to their sale lines, then to the specialization
 * links and the cl_PersonSpec code list, returning CodeId and Name.
 */
package sk.alsato.tanzanit.saleline;

import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.schedule.Block;

public class SaleLinePersonSpecDao extends TableDao {

    public SaleLinePersonSpecDao() { this(null); }

    public SaleLinePersonSpecDao(TanzanitDatabase db) {
        super.setDatabase(db);
        this.tableName = "sl_PersonSpec";
        this.defaultOrder = "a.rowId";
    }

    public long insertPersonSpec(Block block) {
        if (insertStatement == null) {
            String sql = String.format("INSERT INTO %s (RegTime,ModiTime,ServerTime,SaleLineId,SpecId) VALUES (?,?,?,?,?)",
                    this.tableName);
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        insertStatement.clearBindings();
        this.bindInsertArgs(insertStatement, block);
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        // Nulling the field after close forces insertPersonSpec to compile a new statement on its
        // next call.
        if (insertStatement != null) { insertStatement.close(); insertStatement = null; }
    }

    public int updatePersonSpec(Block block) {
        if (updateStatement == null) {
            String sql = String.format("UPDATE %s SET RegTime=?,ModiTime=?,ServerTime=?" +
                            " WHERE SaleLineId=? AND SpecId=?",
                    this.tableName);
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        this.bindUpdateArgs(updateStatement, block);
        // Returns rows changed; 0 when no row has this SaleLineId and SpecId pair.
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) { updateStatement.close(); updateStatement = null; }
    }

    /**
     * Builds the query for person specializations.
     *
     * @param userId filtered person
     * @return the SQL string containing the query
     */
    public String buildSpecQuery(int userId) {
        // For userId 7, the inner query keeps the SaleLineId of each sl_Position joined to an
        // sl_PositionUser row with UserId = 7, and each such sale line yields one row per linked
        // SpecId found in cl_PersonSpec. A code reached through two positions appears twice, as no
        // DISTINCT is applied. Because userId is an int, %s inserts only digits and an optional
        // minus sign. The string is only returned, not run.
        return String.format(" SELECT a.CodeId AS CodeId, a.Name AS Name " +
                "        FROM ( " +
                "            SELECT p.SaleLineId " +
                "            FROM sl_Position p " +
                "            INNER JOIN sl_PositionUser pu ON pu.PositionId = p.PositionId " +
                "            WHERE pu.UserId = %s " +
                "    ) p " +
                "    INNER JOIN sl_PersonSpec ps ON ps.SaleLineId = p.SaleLineId " +
                "    INNER JOIN cl_PersonSpec a ON a.CodeId = ps.SpecId       ",
                userId);
    }

    public void bindInsertArgs(SQLiteStatement stmt, Block t) {
        stmt.bindString(1, TextUtil.formatDate(t.dateFrom, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is the local clock at bind time, independent of the Block.
        stmt.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(3, TextUtil.formatDate(t.dateTo, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(4, t.id);
        stmt.bindLong(5, t.refId);
    }

    public void bindUpdateArgs(SQLiteStatement stmt, Block t) {
        stmt.bindString(1, TextUtil.formatDate(t.dateFrom, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(3, TextUtil.formatDate(t.dateTo, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(4, t.id);
        stmt.bindLong(5, t.refId);
    }

}
