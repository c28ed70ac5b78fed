/*
 * Keeps the many-to-many links between work positions and districts in sl_PositionDistrict, with
 * each link held in a Lease whose id is the position and whose totalNumber is the district. Writes
 * follow the pattern of the other position tables: one statement is compiled per DAO, then cleared
 * and rebound for every row, with the key pair bound last. districtIdCsvForUser reads in the other
 * direction, turning a user into the districts of every position they hold, either directly or
 * through the position hierarchy.
 */
package sk.alsato.tanzanit.saleline;

import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.schedule.Lease;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Namapovanie oblasti na pracovnu poziciu. Moze sa dat namapovat viacero oblasti na jednu poziciu a aj viacero pozicii na jednu oblast.
 */
public class PositionDistrictDao extends TableDao {

    public PositionDistrictDao() {
        this(null);
    }

    public PositionDistrictDao(TanzanitDatabase database) {
        super.setDatabase(database);

        tableName = "sl_PositionDistrict";
        defaultOrder = "a.rowId";
    }

    /**
     * Returns the new rowid. The PositionId and DistrictId pair identifies a link, and nothing
     * here checks whether the pair is already stored.
     */
    public long insert(Lease record) {
        if (insertStatement == null) {
            String query = "INSERT INTO " + tableName + " (" +
                    "RegTime,ModiTime,ServerTime,PositionId,DistrictId" +
                    ") VALUES (?,?,?,?,?)";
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
     * Only the three timestamps change. A link cannot be moved to another position or district
     * through update, since both keys sit in the WHERE clause.
     */
    public int update(Lease record) {
        if (updateStatement == null) {
            String query = "UPDATE " + tableName + " SET " +
                    "RegTime=?,ModiTime=?,ServerTime=? " +
                    "WHERE PositionId=? AND DistrictId=?";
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
     * id goes to PositionId and totalNumber to DistrictId. They are bound last because update
     * uses them, in that order, as its WHERE placeholders.
     */
    public void bindInsertArgs(SQLiteStatement stmt, Lease rec) {
        int bi = 1;
        stmt.bindString(bi++, TextUtil.formatDate(rec.dateFrom, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime gets the current device time on every write.
        stmt.bindString(bi++, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(bi++, TextUtil.formatDate(rec.dateTo, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(bi++, rec.id);
        stmt.bindLong(bi++, rec.totalNumber);
    }

    /**
     * Same order as bindInsertArgs, so placeholders four and five form the WHERE pair.
     */
    public void bindUpdateArgs(SQLiteStatement stmt, Lease rec) {
        int bi = 1;
        stmt.bindString(bi++, TextUtil.formatDate(rec.dateFrom, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(bi++, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(bi++, TextUtil.formatDate(rec.dateTo, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(bi++, rec.id);
        stmt.bindLong(bi++, rec.totalNumber);
    }

    /**
     * Returns "0" when the user holds no position. Otherwise the positions, including subordinate
     * ones, go into an IN list. For positions 3 and 7 the query reads WHERE PositionId IN (3,7),
     * and the distinct district ids come back joined by commas, such as "12,15". If the positions
     * map to no district, the joined string is empty.
     */
    public String districtIdCsvForUser(int userId) {
        final PositionUserDao psysDao = new PositionUserDao();
        // positionIdsForUser also follows sl_PositionStructure down to subordinate positions, so
        // districts of positions below the user's own are included.
        ArrayList<Integer> posIds = psysDao.positionIdsForUser(userId);
        String districtIdCsv = "0";
        if (posIds.size() > 0) {
            String whereIn = TextUtils.join(",", posIds);
            String sql = String.format("SELECT DISTINCT DistrictId AS ValueInt FROM sl_PositionDistrict WHERE PositionId IN (%s)", whereIn);
            ArrayList<Integer> dstIds = database.queryIntList(sql, null);
            districtIdCsv = TextUtils.join(",", dstIds);
        }
        return districtIdCsv;
    }

}
