/*
 * Writes Appointment objects into prf_PersonSpec, where each row is identified by the pair
 * ProfileId and SpecId. insert and update compile their statements on first use and keep them in
 * the inherited fields until the matching close method is called. Values are bound through
 * bindInsert or bindUpdate, and every write sets ModiTime to the current time.
 */
package sk.alsato.tanzanit.answer;

import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.f.questionnaires.Appointment;

public class PersonSpecDao extends TableDao {
    public PersonSpecDao() {
        this(null);
    }

    public PersonSpecDao(TanzanitDatabase database) {
        setDatabase(database);
        tableName = "prf_PersonSpec";
        defaultOrder = "a.rowId";
    }

    public long insert(Appointment data) {
        long id = 0l;
        String sql = "INSERT INTO " + tableName + " (RegTime,ModiTime,ServerTime,ProfileId,SpecId) VALUES (?,?,?,?,?)";
        // The statement is reused across calls; clearBindings below discards the values of the
        // previous row.
        if (insertStatement == null) {
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        insertStatement.clearBindings();
        bindInsert(insertStatement, data);
        id = insertStatement.executeInsert();
        return id;
    }

    /**
     * Once the statement is closed, the next insert compiles a new one.
     */
    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
            insertStatement = null;
        }
    }

    public int update(Appointment data) {
        int affectedRows = 0;
        // The WHERE pair sits at positions 4 and 5, the same positions where the insert binds
        // ProfileId and SpecId, so both bind methods fill the same layout. Returns 0 when no row
        // has that pair.
        String sql = "UPDATE " + tableName + " SET RegTime=?,ModiTime=?,ServerTime=? WHERE ProfileId=? AND SpecId=?";
        if (updateStatement == null) {
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        bindUpdate(updateStatement, data);
        affectedRows = updateStatement.executeUpdateDelete();
        return affectedRows;
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
            updateStatement = null;
        }
    }

    /**
     * RegTime and ServerTime come from the Appointment, while ModiTime is the time of binding.
     */
    public void bindInsert(SQLiteStatement statement, Appointment data) {
        statement.bindString(1, TextUtil.formatDate(data.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(3, TextUtil.formatDate(data.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(4, data.profileId);
        statement.bindLong(5, data.specId);
    }

    public void bindUpdate(SQLiteStatement statement, Appointment data) {
        statement.bindString(1, TextUtil.formatDate(data.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(3, TextUtil.formatDate(data.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(4, data.profileId);
        statement.bindLong(5, data.specId);
    }
}
