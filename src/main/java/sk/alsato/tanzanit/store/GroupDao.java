/*
 * Writes group rows to the cpr_Group SQLite table. Insert and update each compile their SQL once
 * and reuse the cached statement. Both methods bind eight values in the same order, with GroupId
 * last, where it is both the final INSERT column and the UPDATE's WHERE key. Name is also stored
 * as an accent-stripped lowercase copy in NameASCII.
 */
package sk.alsato.tanzanit.store;

import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.f.records.Leave;

public class GroupDao extends TableDao {

    /**
     * Passes a null database, so setDatabase must be called before insert or update, because both
     * use database.getDatabase().
     */
    public GroupDao() {
        this(null);
    }

    public GroupDao(TanzanitDatabase database) {
        super.setDatabase(database);
        tableName = "cpr_Group";
        defaultOrder = "a.Name";
    }

    /**
     * Compiles the INSERT only on the first call and returns the new row id from executeInsert.
     */
    public long insert(Leave model) {
        if (insertStatement == null) {
            String sqlInsert = "INSERT INTO " + tableName
                    + " (GroupProductId,Name,RegTime,ModiTime,State,ServerTime,NameASCII,GroupId) VALUES (?,?,?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sqlInsert);
        }

        insertStatement.clearBindings();
        bindInsertValues(insertStatement, model);
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
        }
    }

    /**
     * Matches rows by GroupId and returns the number of rows changed, which is 0 when no group has
     * that id.
     */
    public int update(Leave model) {
        if (updateStatement == null) {
            String sqlUpdate = "UPDATE " + tableName
                    + " SET GroupProductId=?,Name=?,RegTime=?,ModiTime=?,State=?,ServerTime=?,NameASCII=? WHERE GroupId=?";
            updateStatement = database.getDatabase().compileStatement(sqlUpdate);
        }

        updateStatement.clearBindings();
        bindUpdateValues(updateStatement, model);
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
        }
    }

    /**
     * An empty or null name binds NULL to both Name and NameASCII; otherwise NameASCII gets the
     * stripAccentsLower form of the name. Slot 4, ModiTime, is always the current time.
     */
    public void bindInsertValues(SQLiteStatement stmt, Leave object) {
        stmt.bindLong(1, object.groupProductId);
        if (TextUtil.isEmpty(object.name)) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, object.name);
        }
        stmt.bindString(3, TextUtil.formatDate(object.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(4, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(5, object.state);
        stmt.bindString(6, TextUtil.formatDate(object.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (TextUtil.isEmpty(object.name)) {
            stmt.bindNull(7);
        } else {
            stmt.bindString(7, TextUtil.stripAccentsLower(object.name));
        }
        stmt.bindLong(8, object.groupId);
    }

    /**
     * Uses the same layout as bindInsertValues, and slot 8 fills the WHERE GroupId key.
     */
    public void bindUpdateValues(SQLiteStatement stmt, Leave object) {
        stmt.bindLong(1, object.groupProductId);
        if (TextUtil.isEmpty(object.name)) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, object.name);
        }
        stmt.bindString(3, TextUtil.formatDate(object.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(4, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(5, object.state);
        stmt.bindString(6, TextUtil.formatDate(object.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (TextUtil.isEmpty(object.name)) {
            stmt.bindNull(7);
        } else {
            stmt.bindString(7, TextUtil.stripAccentsLower(object.name));
        }
        stmt.bindLong(8, object.groupId);
    }


}
