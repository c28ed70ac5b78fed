/*
 * Stores the position hierarchy in sl_PositionStructure, one row per link from a position
 * (PositionId) to its master (MasterId), with each link carried in a Rental. Writes compile their
 * SQL once per DAO and rebind it for each row, binding the key pair last so insert and update
 * share one bind order. withDescendants and collectDescendants read the table downward: starting
 * from given positions, they walk MasterId links depth-first and gather every subordinate position
 * once.
 */
package sk.alsato.tanzanit.saleline;

import android.database.sqlite.SQLiteStatement;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.schedule.Rental;

import java.util.ArrayList;
import java.util.Calendar;

public class PositionStructureDao extends TableDao {

    public PositionStructureDao() {
        this(null);
    }

    public PositionStructureDao(TanzanitDatabase database) {
        super.setDatabase(database);

        tableName = "sl_PositionStructure";
        defaultOrder = "a.rowId";
    }

    /**
     * Returns the new rowid of the link row.
     */
    public long insert(Rental record) {
        if (insertStatement == null) {
            String query = "INSERT INTO " + tableName + " (" +
                    "SaleLineId,RegTime,ModiTime,ServerTime,PositionId,MasterId" +
                    ") VALUES (?,?,?,?,?,?)";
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
     * Only SaleLineId and the timestamps change. The link is found by its PositionId and MasterId
     * pair, so update returns 0 for a pair not yet stored.
     */
    public int update(Rental record) {
        if (updateStatement == null) {
            String query = "UPDATE " + tableName + " SET " +
                    "SaleLineId=?,RegTime=?,ModiTime=?,ServerTime=? " +
                    "WHERE PositionId=? AND MasterId=?";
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
     * id goes to PositionId and refId to MasterId. They are bound last so the update's
     * WHERE placeholders line up.
     */
    public void bindInsertArgs(SQLiteStatement stmt, Rental rec) {
        int bi = 1;
        // totalNumber carries the SaleLineId, which is the first column in both statements.
        stmt.bindLong(bi++, rec.totalNumber);
        stmt.bindString(bi++, TextUtil.formatDate(rec.dateFrom, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is the current device time on every write.
        stmt.bindString(bi++, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(bi++, TextUtil.formatDate(rec.dateTo, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(bi++, rec.id);
        stmt.bindLong(bi++, rec.refId);
    }

    /**
     * Same order as bindInsertArgs, so id and refId fill the WHERE pair.
     */
    public void bindUpdateArgs(SQLiteStatement stmt, Rental rec) {
        int bi = 1;
        stmt.bindLong(bi++, rec.totalNumber);
        stmt.bindString(bi++, TextUtil.formatDate(rec.dateFrom, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(bi++, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(bi++, TextUtil.formatDate(rec.dateTo, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(bi++, rec.id);
        stmt.bindLong(bi++, rec.refId);
    }

    // rekurzivne prida vsetky podriadene pozicie, ktore este nie su v zozname
    public void collectDescendants(ArrayList<Integer> ret, int masterId) {
        // Children are the rows whose MasterId is the given position.
        String sql = String.format("SELECT PositionId AS ValueInt FROM sl_PositionStructure WHERE MasterId = %d", masterId);
        ArrayList<Integer> children = database.queryIntList(sql, null);
        for (Integer childId : children) {
            // The contains test stops the walk at any position already collected. A position
            // reachable along two paths is therefore added once, and a loop in the links ends
            // instead of recursing forever. With 2 under 1, 3 under 2 and 1 under 3, starting from
            // 1 adds 2, then 3, then stops at 1.
            if (!ret.contains(childId)) {
                ret.add(childId);
                collectDescendants(ret, childId);
            }
        }
    }

    /**
     * Vrati zadane pozicie spolu so vsetkymi podriadenymi poziciami, bez duplicit.
     */
    public ArrayList<Integer> withDescendants(ArrayList<Integer> positionIds) {
        // The result keeps depth-first order, with each given id followed by its subordinates
        // before the next given id. For input [1, 5] where 2 is under 1, the result is [1, 2, 5].
        // An input id already reached as a subordinate of an earlier one is not added again.
        ArrayList<Integer> result = new ArrayList<Integer>();
        for (Integer posId : positionIds) {
            if (!result.contains(posId)) {
                result.add(posId);
                collectDescendants(result, posId);
            }
        }
        return result;
    }

}
