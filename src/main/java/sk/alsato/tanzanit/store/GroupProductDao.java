/*
 * Writes group-product rows to the cpr_GroupProduct SQLite table. Insert and update each compile
 * their SQL once and reuse the cached statement. Both bind seven values in one order, ending with
 * GroupProductId, which is the last INSERT column and the UPDATE's WHERE key. Name is also stored
 * as an accent-stripped lowercase copy in NameASCII.
 */
package sk.alsato.tanzanit.store;

import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.f.records.Letter;

public class GroupProductDao extends TableDao {

    /**
     * Passes a null database, so setDatabase must be called before insert or update, because both
     * use database.getDatabase().
     */
    public GroupProductDao() {
        this(null);
    }

    public GroupProductDao(TanzanitDatabase database) {
        super.setDatabase(database);
        tableName = "cpr_GroupProduct";
        defaultOrder = "a.Name";
    }

    /**
     * Compiles the INSERT only on the first call and returns the new row id from executeInsert.
     */
    public long insert(Letter model) {
        if (insertStatement == null) {
            String sqlInsert = "INSERT INTO " + tableName
                    + " (Name,RegTime,ModiTime,State,ServerTime,NameASCII,GroupProductId) VALUES (?,?,?,?,?,?,?)";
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
     * Matches rows by GroupProductId and returns the number of rows changed, which is 0 when no
     * row has that id.
     */
    public int update(Letter model) {
        if (updateStatement == null) {
            String sqlUpdate = "UPDATE " + tableName
                    + " SET Name=?,RegTime=?,ModiTime=?,State=?,ServerTime=?,NameASCII=? WHERE GroupProductId=?";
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
     * stripAccentsLower form. ModiTime in slot 3 is always the current time.
     */
    public void bindInsertValues(SQLiteStatement stmt, Letter object) {
        if (TextUtil.isEmpty(object.name)) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, object.name);
        }
        stmt.bindString(2, TextUtil.formatDate(object.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(4, object.state);
        stmt.bindString(5, TextUtil.formatDate(object.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (TextUtil.isEmpty(object.name)) {
            stmt.bindNull(6);
        } else {
            stmt.bindString(6, TextUtil.stripAccentsLower(object.name));
        }
        stmt.bindLong(7, object.groupProductId);
    }

    /**
     * Uses the same layout as bindInsertValues, and slot 7 fills the WHERE GroupProductId key.
     */
    public void bindUpdateValues(SQLiteStatement stmt, Letter object) {
        if (TextUtil.isEmpty(object.name)) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, object.name);
        }
        stmt.bindString(2, TextUtil.formatDate(object.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(4, object.state);
        stmt.bindString(5, TextUtil.formatDate(object.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        if (TextUtil.isEmpty(object.name)) {
            stmt.bindNull(6);
        } else {
            stmt.bindString(6, TextUtil.stripAccentsLower(object.name));
        }
        stmt.bindLong(7, object.groupProductId);
    }


}
