/*
 * Writes DateRangeRecord objects into prf_PersonType through compiled INSERT and UPDATE
 * statements, which are created on first use and kept until the matching close method runs. The
 * record's fields are stored in the table's columns: validFrom as RegTime, validTo as ServerTime,
 * rank as ProfileId and weight as TypeId. Each row is identified by its ProfileId and TypeId pair,
 * and every write sets ModiTime to the current time.
 */
package sk.alsato.tanzanit.answer;

import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.f.questionnaires.DateRangeRecord;

public class PersonTypeDao extends TableDao {
    public PersonTypeDao() {
        this(null);
    }

    public PersonTypeDao(TanzanitDatabase database) {
        setDatabase(database);
        tableName = "prf_PersonType";
        defaultOrder = "a.rowId";
    }

    public long insert(DateRangeRecord data) {
        long id = 0l;
        String sql = "INSERT INTO " + tableName + " (RegTime,ModiTime,ServerTime,ProfileId,TypeId) VALUES (?,?,?,?,?)";
        if (insertStatement == null) {
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        insertStatement.clearBindings();
        bindInsert(insertStatement, data);
        id = insertStatement.executeInsert();
        return id;
    }

    /**
     * Setting the field back to null makes the next insert compile a new statement.
     */
    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
            insertStatement = null;
        }
    }

    public int update(DateRangeRecord data) {
        int affectedRows = 0;
        // rank and weight, bound at positions 4 and 5, select the row to change; returns 0 when no
        // row matches.
        String sql = "UPDATE " + tableName + " SET RegTime=?,ModiTime=?,ServerTime=? WHERE ProfileId=? AND TypeId=?";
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
     * Positions follow the insert column list RegTime, ModiTime, ServerTime, ProfileId, TypeId.
     * bindUpdate shares this layout because the UPDATE sets the first three columns and matches on
     * the last two.
     */
    public void bindInsert(SQLiteStatement statement, DateRangeRecord data) {
        statement.bindString(1, TextUtil.formatDate(data.validFrom, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(3, TextUtil.formatDate(data.validTo, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(4, data.rank);
        statement.bindLong(5, data.weight);
    }

    public void bindUpdate(SQLiteStatement statement, DateRangeRecord data) {
        statement.bindString(1, TextUtil.formatDate(data.validFrom, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(3, TextUtil.formatDate(data.validTo, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(4, data.rank);
        statement.bindLong(5, data.weight);
    }
}
