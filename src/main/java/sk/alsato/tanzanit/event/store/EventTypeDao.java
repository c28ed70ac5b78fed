/*
 * Writes rows of cal_EventType, keyed by TypeId, from PersonRecord models. It uses compiled insert
 * and update statements that are built on first use and then reused. The configured select joins
 * cl_EventType to add the type's name as TypeName, and the default order is by that name.
 */
package sk.alsato.tanzanit.event.store;

import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model.calendar.PersonRecord;

public class EventTypeDao extends TableDao {

    public EventTypeDao() {
        this(null);
    }

    public EventTypeDao(TanzanitDatabase database) {
        super.setDatabase(database);
        tableName = "cal_EventType";
        customSelect = String.format(" SELECT a.*, "
                        + "      cet.Name AS TypeName "
                        + " FROM %s a "
                        + " INNER JOIN cl_EventType cet ON cet.CodeId = a.TypeId",
                "cal_EventType");
        defaultOrder = "cet.Name";
    }

    /**
     * Compiled once and reused across calls; the model's personId supplies the TypeId column.
     */
    public long insert(PersonRecord model) {
        String sql = null;
        if (insertStatement == null) {
            sql = "INSERT INTO " + tableName +
                    " (" +
                    "RegTime,ModiTime,ServerTime,TypeId" +
                    ") VALUES (" +
                    "?,?,?,?" +
                    ")";
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        insertStatement.clearBindings();
        bindInsert(insertStatement, model);
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
        }
    }

    /**
     * Rewrites the three time columns of the row whose TypeId equals personId and returns the
     * number of rows changed.
     */
    public int update(PersonRecord model) {
        String sql = null;
        if (updateStatement == null) {
            sql = "UPDATE " + tableName +
                    " SET RegTime=?,ModiTime=?,ServerTime=?" +
                    " WHERE TypeId=?";
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        bindUpdate(updateStatement, model);
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
        }
    }

    /**
     * ModiTime always gets the current time, while ServerTime comes from modifiedDate. bindUpdate
     * uses the same order, with position 4 filling the WHERE key.
     */
    public void bindInsert(SQLiteStatement stmt, PersonRecord model) {
        stmt.bindString(1, TextUtil.formatDate(model.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(3, TextUtil.formatDate(model.modifiedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(4, model.personId);
    }

    public void bindUpdate(SQLiteStatement stmt, PersonRecord model) {
        stmt.bindString(1, TextUtil.formatDate(model.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(3, TextUtil.formatDate(model.modifiedDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(4, model.personId);
    }
}
