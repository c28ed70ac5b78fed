package sk.alsato.tanzanit.dao;

import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model3.Visit;

/**
 * Data access for the ccom_TaraRegister table.
 */
public class TaraRegisterDao extends TableDao {

    /**
     * Create instance of TaraRegisterDao.
     */
    public TaraRegisterDao() {
        this(null);
    }

    /**
     * Create instance of TaraRegisterDao with database.
     * @param database
     */
    public TaraRegisterDao(TanzanitDatabase database) {
        super.setDatabase(database);
        tableName = "ccom_TaraRegister";
        defaultOrder = "a.rowId";
    }

    /**
     * Insert TaraRegister.
     * @param visit TaraRegister.
     * @return inserted row id.
     */
    public long insert(Visit visit) {
        if (insertStatement == null) {
            // The column order here must match bind positions 1-5 in bindInsert.
            String sql = "INSERT INTO %s ("
                    + "RegTime"
                    + ",ModiTime"
                    + ",ServerTime"
                    + ",TaraId"
                    + ",RegisterId"
                    + ") VALUES (?,?,?,?,?)";
            sql = String.format(sql, tableName);
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        
        // Clearing first means no value from the previous row stays bound.
        insertStatement.clearBindings();
        bindInsert(insertStatement, visit);
        // SQLiteStatement returns -1 here when the insert fails.
        return insertStatement.executeInsert();
    }

    /**
     * Close insert statement.
     */
    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
            insertStatement = null;
        }
    }
    
    /**
     * Update TaraRegister.
     * @param visit TaraRegister.
     * @return number of updated elements.
     */
    public int update(Visit visit) {
        if (updateStatement == null) {
            // Only the three time columns change. TaraId and RegisterId, bound at positions 4 and
            // 5, identify the row, so one binding order serves both insert and update.
            String sql = "UPDATE %s SET "
                    + "RegTime=?"
                    + ",ModiTime=?"
                    + ",ServerTime=?"
                    + " WHERE TaraId=?"
                    + " AND RegisterId=?";
            sql = String.format(sql, tableName);
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        
        updateStatement.clearBindings();
        bindUpdate(updateStatement, visit);
        // Gives 0 when no row has this TaraId and RegisterId pair.
        return updateStatement.executeUpdateDelete();
    }

    /**
     * Close update statement.
     */
    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
            updateStatement = null;
        }
    }
    
    /**
     * Bind values for insert.
     * @param statement SQLite statement.
     * @param visit TaraRegister.
     */
    public void bindInsert(SQLiteStatement statement, Visit visit) {
    	// RegTime
    	statement.bindString(1, TextUtil.formatDate(visit.arrived, "yyyy-MM-dd'T'HH:mm:ss", ""));
    	// ModiTime
    	statement.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
    	// ServerTime
    	statement.bindString(3, TextUtil.formatDate(visit.left, "yyyy-MM-dd'T'HH:mm:ss", ""));
    	// TaraId
    	statement.bindLong(4, visit.visitId);
    	// RegisterId
    	statement.bindLong(5, visit.duration);
    }

    /**
     * Bind values for update.
     * @param statement SQLite statement.
     * @param visit TaraRegister.
     */
    public void bindUpdate(SQLiteStatement statement, Visit visit) {
    	// RegTime
    	statement.bindString(1, TextUtil.formatDate(visit.arrived, "yyyy-MM-dd'T'HH:mm:ss", ""));
    	// ModiTime
    	statement.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
    	// ServerTime
    	statement.bindString(3, TextUtil.formatDate(visit.left, "yyyy-MM-dd'T'HH:mm:ss", ""));
    	// TaraId
    	statement.bindLong(4, visit.visitId);
    	// RegisterId
    	statement.bindLong(5, visit.duration);
    }

}
