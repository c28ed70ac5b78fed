/*
 * Writes group rows to camp_Group from ActivitySlot entities, with date as RegTime, endDate as
 * ServerTime, id as CampaignId and index as MasterId. Each write compiles its SQL once into an
 * inherited statement field, then clears and rebinds it, and the close methods release the
 * statements afterwards. The two key columns are last in both the INSERT and the UPDATE, which
 * lets both bind methods use identical places.
 */
package sk.alsato.tanzanit.campaign;

import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.activity.ActivitySlot;

public class GroupDao extends TableDao {

    public GroupDao() {
        this(null);
    }

    public GroupDao(TanzanitDatabase database) {
        super.setDatabase(database);
        tableName = "camp_Group";
        defaultOrder = "a.rowId";
    }

    public long insert(ActivitySlot entity) {
        SQLiteStatement insertStatement = this.insertStatement;
        // Compiled only when no cached statement exists, then kept for later inserts.
        if (insertStatement == null) {
            insertStatement = database.getDatabase().compileStatement(
            "INSERT INTO " + tableName
                + " (RegTime,ModiTime,ServerTime,CampaignId,MasterId) VALUES (?,?,?,?,?)");
            this.insertStatement = insertStatement;
        }
        insertStatement.clearBindings();

        bindInsert(insertStatement, entity);

        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement != null)
            insertStatement.close();
    }

    public int update(ActivitySlot entity) {
        SQLiteStatement updateStatement = this.updateStatement;
        if (updateStatement == null) {
            updateStatement = database.getDatabase().compileStatement(
            "UPDATE " + tableName
                + " SET RegTime=?,ModiTime=?,ServerTime=? WHERE CampaignId=? AND MasterId=?");
            this.updateStatement = updateStatement;
        }
        updateStatement.clearBindings();

        bindUpdate(updateStatement, entity);

        // Returns the number of rows matching CampaignId and MasterId; 0 means none was changed.
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null)
            updateStatement.close();
    }

    public void bindInsert(SQLiteStatement statement, ActivitySlot entity) {
        statement.bindString(1, TextUtil.formatDate(entity.date, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is set to the current device time on each write rather than read from the
        // entity.
        statement.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(3, TextUtil.formatDate(entity.endDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(4, entity.id);
        statement.bindLong(5, entity.index);
    }

    public void bindUpdate(SQLiteStatement statement, ActivitySlot entity) {
        statement.bindString(1, TextUtil.formatDate(entity.date, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(3, TextUtil.formatDate(entity.endDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(4, entity.id);
        statement.bindLong(5, entity.index);
    }

}
