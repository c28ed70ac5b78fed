/*
 * Writes Visit rows into sl_BusinessUnit through one insert statement and one update statement,
 * each compiled on first use and reused afterwards. Both bind methods map the Visit the same way.
 * code becomes Name, and NameASCII through TextUtil.stripAccentsLower. id becomes State, half
 * becomes the BusinessUnitId key, and dateFrom and dateTo become RegTime and ServerTime. ModiTime
 * is stamped with the current system time at binding rather than read from the Visit.
 */
package sk.alsato.tanzanit.saleline;

import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.schedule.Visit;

public class BusinessUnitDao extends TableDao {

    public BusinessUnitDao() {
        this(null);
    }

    public BusinessUnitDao(TanzanitDatabase db) {
        super.setDatabase(db);
        tableName = "sl_BusinessUnit";
        defaultOrder = "a.Name";
    }

    // INSERT

    public long insert(Visit obj) {
        // statement is compiled lazily on first use
        if (insertStatement == null) {
            // BusinessUnitId is listed last so that its placeholder, number 7, lines up with
            // bindUpdate, where position 7 is the WHERE key.
            String insert = "INSERT INTO " + tableName + " (Name,RegTime,ModiTime,State,ServerTime,NameASCII,BusinessUnitId) VALUES (?,?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(insert);
        }
        // The statement is reused across calls, so the previous Visit's bindings are cleared
        // before the new ones are applied.
        insertStatement.clearBindings();
        bindInsert(insertStatement, obj);

        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
        }
    }

    // UPDATE

    public int update(Visit obj) {
        // statement is compiled lazily on first use
        if (updateStatement == null) {
            String update = "UPDATE " + tableName + " SET Name=?,RegTime=?,ModiTime=?,State=?,ServerTime=?,NameASCII=? WHERE BusinessUnitId=?";
            updateStatement = database.getDatabase().compileStatement(update);
        }
        updateStatement.clearBindings();
        bindUpdate(updateStatement, obj);

        // Returns the number of rows whose BusinessUnitId equals obj.half; 0 means none matched.
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
        }
    }

    // COMMON

    public void bindInsert(SQLiteStatement stmt, Visit obj) {
        // When TextUtil.isEmpty reports code as empty, Name is bound as NULL instead of a string,
        // and the same check governs NameASCII at position 6.
        if (TextUtil.isEmpty(obj.code)) { //Name
            stmt.bindNull(1);
        } else
            stmt.bindString(1, obj.code);

        stmt.bindString(2, TextUtil.formatDate(obj.dateFrom, "yyyy-MM-dd'T'HH:mm:ss", "")); //RegTime
        stmt.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", "")); //ModiTime
        // The Visit's id field holds State here, not a key; the row is identified by half at
        // position 7.
        stmt.bindLong(4, obj.id); //State
        stmt.bindString(5, TextUtil.formatDate(obj.dateTo, "yyyy-MM-dd'T'HH:mm:ss", "")); //ServerTime
        if (TextUtil.isEmpty(obj.code)) { //NameASCII
            stmt.bindNull(6);
        } else
            stmt.bindString(6, TextUtil.stripAccentsLower(obj.code));

        // half carries BusinessUnitId, the value BusinessUnitParser reads from that JSON key.
        stmt.bindLong(7, obj.half); //BusinessUnitId
    }

    public void bindUpdate(SQLiteStatement stmt, Visit obj) {
        if (TextUtil.isEmpty(obj.code)) { //Name
            stmt.bindNull(1);
        } else
            stmt.bindString(1, obj.code);

        stmt.bindString(2, TextUtil.formatDate(obj.dateFrom, "yyyy-MM-dd'T'HH:mm:ss", "")); //RegTime
        stmt.bindString(3, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", "")); //ModiTime
        stmt.bindLong(4, obj.id); //State
        stmt.bindString(5, TextUtil.formatDate(obj.dateTo, "yyyy-MM-dd'T'HH:mm:ss", "")); //ServerTime
        // NameASCII is recomputed from code on every bind, so it follows any change to Name.
        if (TextUtil.isEmpty(obj.code)) { //NameASCII
            stmt.bindNull(6);
        } else
            stmt.bindString(6, TextUtil.stripAccentsLower(obj.code));

        // WHERE
        stmt.bindLong(7, obj.half); //BusinessUnitId
    }
}
