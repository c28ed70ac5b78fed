/*
 * Writes compensation rows to camp_Compensation from ActivityEvent entities: date to RegTime,
 * endDate to ServerTime, number to Position, id to CampaignId and kind to CompensationId. insert
 * and update compile their SQL once into the inherited statement fields and rebind it on each
 * call, and the close methods release those statements when writing ends. The key columns come
 * last in both statements, so bindUpdate binds the same places as bindInsert.
 */
package sk.alsato.tanzanit.campaign;

import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.activity.ActivityEvent;

public class CompensationDao extends TableDao {

    public CompensationDao() {
        this(null);
    }

    public CompensationDao(TanzanitDatabase database) {
        super.setDatabase(database);
        tableName = "camp_Compensation";
        defaultOrder = "a.rowId";
    }

    public long insert(ActivityEvent entity) {
        SQLiteStatement insertStatement = this.insertStatement;
        // Compiled on the first insert and reused by later ones; clearBindings below removes the
        // values from the previous call.
        if (insertStatement == null) {
            insertStatement = database.getDatabase().compileStatement(
            "INSERT INTO " + tableName
                + " (RegTime,ModiTime,ServerTime,Position,CampaignId,CompensationId) VALUES (?,?,?,?,?,?)");
            this.insertStatement = insertStatement;
        }
        insertStatement.clearBindings();

        bindInsert(insertStatement, entity);

        // Returns the new row id, or -1 if the insert fails.
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement != null)
            insertStatement.close();
    }

    public int update(ActivityEvent entity) {
        SQLiteStatement updateStatement = this.updateStatement;
        if (updateStatement == null) {
            updateStatement = database.getDatabase().compileStatement(
            "UPDATE " + tableName
                + " SET RegTime=?,ModiTime=?,ServerTime=?,Position=? WHERE CampaignId=? AND CompensationId=?");
            this.updateStatement = updateStatement;
        }
        updateStatement.clearBindings();

        bindUpdate(updateStatement, entity);

        // Returns how many rows had this CampaignId and CompensationId; 0 means nothing was
        // updated.
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null)
            updateStatement.close();
    }

    /**
     * ModiTime in place 2 is bound to the current device time on every call, not to a value from
     * the entity.
     */
    public void bindInsert(SQLiteStatement statement, ActivityEvent entity) {
        statement.bindString(1, TextUtil.formatDate(entity.date, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(3, TextUtil.formatDate(entity.endDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(4, entity.number);
        statement.bindLong(5, entity.id);
        statement.bindLong(6, entity.kind);
    }

    public void bindUpdate(SQLiteStatement statement, ActivityEvent entity) {
        statement.bindString(1, TextUtil.formatDate(entity.date, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(3, TextUtil.formatDate(entity.endDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(4, entity.number);
        statement.bindLong(5, entity.id);
        statement.bindLong(6, entity.kind);
    }

}
