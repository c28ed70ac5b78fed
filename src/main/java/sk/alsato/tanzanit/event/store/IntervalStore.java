/*
 * Writes Visit objects into the cal_Interval table, one row per interval, holding a name, two
 * numeric values, timestamps and a search copy of the name. insert and update each compile their
 * statement once and then clear and rebind it on every call. The binding is done by bindInsert or
 * bindUpdate, which fill the same eight slots in the same order as the SQL text. ModiTime is
 * always stamped with the current time, while RegTime and ServerTime come from the Visit.
 */
package sk.alsato.tanzanit.event.store;

import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;
import java.util.Date;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model.calendar.Visit;

public class IntervalStore extends TableDao {

    //region Constructor --------------------------------------------------------------------------
    public IntervalStore() {
        this(null);
    }

    public IntervalStore(TanzanitDatabase db) {
        super.setDatabase(db);
        // Only the table name and defaultOrder are set. No customSelect is set.
        tableName = "cal_Interval";
        defaultOrder = "a.Name";
    }
    //endregion


    //region Insert and update statement ----------------------------------------------------------
    public long insert(Visit item) {
        // Compiled on first use and kept in the inherited field. Each call clears the old bindings
        // before binding the new row.
        if (insertStatement == null) {
            String sql = "INSERT INTO " + tableName + " (Name,Offset,Value,RegTime,ModiTime,ServerTime,NameASCII,IntervalId) VALUES (?,?,?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        insertStatement.clearBindings();
        bindInsert(insertStatement, item);
        // Returns the row id that SQLite assigned.
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement != null) insertStatement.close();
    }

    public int update(Visit item) {
        if (updateStatement == null) {
            // IntervalId is the WHERE key, so it takes the last slot. The result counts the
            // changed rows, which is 0 when the id is absent.
            String sql = "UPDATE " + tableName + " SET Name=?,Offset=?,Value=?,RegTime=?,ModiTime=?,ServerTime=?,NameASCII=? WHERE IntervalId=?";
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        bindUpdate(updateStatement, item);
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) updateStatement.close();
    }
    //endregion


    //region System values, binds and read data from db -------------------------------------------
    public void bindInsert(SQLiteStatement stmt, Visit item) {
        // Slots follow the INSERT column list: 1 Name, 2 Offset, 3 Value, 4 RegTime, 5 ModiTime, 6
        // ServerTime, 7 NameASCII, 8 IntervalId.
        String format = "yyyy-MM-dd'T'HH:mm:ss";

        // Name
        if (TextUtil.isEmpty(item.name)) {
            // An empty name binds NULL here and in NameASCII, so the two columns are null
            // together.
            stmt.bindNull(1);
        } else {
            String value = item.name;
            stmt.bindString(1, value);
        }

        // Offset
        stmt.bindDouble(2, item.offset);

        // Value
        stmt.bindDouble(3, item.value);

        // RegTime
        {
            String value = TextUtil.formatDate(item.regTime, format, "");
            stmt.bindString(4, value);
        }

        // ModiTime
        {
            // ModiTime is set to the current time on every write, whatever the item holds.
            Date date = Calendar.getInstance().getTime();
            String value = TextUtil.formatDate(date, format, "");
            stmt.bindString(5, value);
        }

        // ServerTime
        {
            String value = TextUtil.formatDate(item.serverTime, format, "");
            stmt.bindString(6, value);
        }

        // NameASCII
        if (TextUtil.isEmpty(item.name)) {
            stmt.bindNull(7);
        } else {
            // NameASCII holds the name after stripAccentsLower, which is the same form
            // HolidayStore builds for its name search.
            String ASCII = TextUtil.stripAccentsLower(item.name);
            stmt.bindString(7, ASCII);
        }

        // IntervalId
        stmt.bindLong(8, item.id);
    }

    /**
     * Same slot order as bindInsert. It also fits the UPDATE text, because IntervalId, the WHERE
     * key, comes last in both.
     */
    public void bindUpdate(SQLiteStatement stmt, Visit item) {
        String format = "yyyy-MM-dd'T'HH:mm:ss";

        // Name
        if (TextUtil.isEmpty(item.name)) stmt.bindNull(1);
        else stmt.bindString(1, item.name);

        // Offset
        stmt.bindDouble(2, item.offset);

        // Value
        stmt.bindDouble(3, item.value);

        // RegTime
        {
            String value = TextUtil.formatDate(item.regTime, format, "");
            stmt.bindString(4, value);
        }

        // ModiTime
        {
            Date date = Calendar.getInstance().getTime();
            String value = TextUtil.formatDate(date, format, "");
            stmt.bindString(5, value);
        }

        // ServerTime
        {
            String value = TextUtil.formatDate(item.serverTime, format, "");
            stmt.bindString(6, value);
        }

        // NameASCII
        if (TextUtil.isEmpty(item.name)) {
            stmt.bindNull(7);
        } else {
            String ASCII = TextUtil.stripAccentsLower(item.name);
            stmt.bindString(7, ASCII);
        }

        // IntervalId
        stmt.bindLong(8, item.id);
    }
    //endregion

}
