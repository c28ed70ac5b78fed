/*
 * Writes Booking rows into sl_SaleLine, where only SaleLineId identifies a row. Insert and update
 * each compile their statement once, clear old bindings on every call, and fill ten placeholders
 * in the same order. flags goes to BusinessUnitId and code to Name, with a derived NameASCII. time
 * goes to PlanPeriod, half to PlanPeriodOffset, relation to State, and dateFrom and dateTo to
 * RegTime and ServerTime. ModiTime is the system time at binding.
 */
package sk.alsato.tanzanit.saleline;

import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.schedule.Booking;

/**
 * Stores Booking objects in sl_SaleLine, keyed by SaleLineId alone. id is SaleLineId,
 * flags BusinessUnitId, label Name, seats PlanPeriod, capacity PlanPeriodOffset and guests
 * State.
 */
public class SaleLineDao extends TableDao {

    public SaleLineDao() {
        this(null);
    }

    public SaleLineDao(TanzanitDatabase db) {
        super.setDatabase(db);
        tableName = "sl_SaleLine";
        defaultOrder = "a.Name";
    }

    // INSERT

    public long insert(Booking obj) {
        // statement is compiled lazily on first use
        if (insertStatement == null) {
            // There are ten placeholders, with SaleLineId last, so it holds position 10 both here
            // and in the update's WHERE clause.
            String insert = "INSERT INTO " + tableName + " (BusinessUnitId,Name,PlanPeriod,PlanPeriodOffset,RegTime,ModiTime,State,ServerTime,NameASCII,SaleLineId) VALUES (?,?,?,?,?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(insert);
        }
        insertStatement.clearBindings();
        bindInsert(insertStatement, obj);

        // Returns the new rowid, or -1 when the insert fails.
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
        }
    }

    // UPDATE

    public int update(Booking obj) {
        // statement is compiled lazily on first use
        if (updateStatement == null) {
            String update = "UPDATE " + tableName + " SET BusinessUnitId=?,Name=?,PlanPeriod=?,PlanPeriodOffset=?,RegTime=?,ModiTime=?,State=?,ServerTime=?,NameASCII=? WHERE SaleLineId=?";
            updateStatement = database.getDatabase().compileStatement(update);
        }
        updateStatement.clearBindings();
        bindUpdate(updateStatement, obj);

        // Returns how many rows have SaleLineId equal to obj.id; 0 means none exists yet.
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
        }
    }

    // COMMON

    public void bindInsert(SQLiteStatement stmt, Booking obj) {
        // flags is bound as BusinessUnitId, matching where SaleLineParser stores that key.
        stmt.bindLong(1, obj.flags); //BusinessUnitId
        if (TextUtil.isEmpty(obj.code)) { //Name
            stmt.bindNull(2);
        } else
            stmt.bindString(2, obj.code);

        // time and half become PlanPeriod and PlanPeriodOffset. Both are bound with bindLong, so
        // int values widen without loss.
        stmt.bindLong(3, obj.time); //PlanPeriod
        stmt.bindLong(4, obj.half); //PlanPeriodOffset
        stmt.bindString(5, TextUtil.formatDate(obj.dateFrom, "yyyy-MM-dd'T'HH:mm:ss", "")); //RegTime
        stmt.bindString(6, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", "")); //ModiTime
        // State is bound from relation, the field SaleLineParser fills from the State key.
        stmt.bindLong(7, obj.relation); //State
        stmt.bindString(8, TextUtil.formatDate(obj.dateTo, "yyyy-MM-dd'T'HH:mm:ss", "")); //ServerTime
        // NameASCII uses the same empty check as Name at position 2, so the two columns are either
        // both NULL or both set.
        if (TextUtil.isEmpty(obj.code)) { //NameASCII
            stmt.bindNull(9);
        } else
            stmt.bindString(9, TextUtil.stripAccentsLower(obj.code));

        // SaleLineId alone is the key; it sits at position 10, where bindUpdate also puts the
        // WHERE value.
        stmt.bindLong(10, obj.id); //SaleLineId
    }

    public void bindUpdate(SQLiteStatement stmt, Booking obj) {
        stmt.bindLong(1, obj.flags); //BusinessUnitId
        if (TextUtil.isEmpty(obj.code)) { //Name
            stmt.bindNull(2);
        } else
            stmt.bindString(2, obj.code);

        stmt.bindLong(3, obj.time); //PlanPeriod
        stmt.bindLong(4, obj.half); //PlanPeriodOffset
        stmt.bindString(5, TextUtil.formatDate(obj.dateFrom, "yyyy-MM-dd'T'HH:mm:ss", "")); //RegTime
        stmt.bindString(6, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", "")); //ModiTime
        stmt.bindLong(7, obj.relation); //State
        stmt.bindString(8, TextUtil.formatDate(obj.dateTo, "yyyy-MM-dd'T'HH:mm:ss", "")); //ServerTime
        if (TextUtil.isEmpty(obj.code)) { //NameASCII
            stmt.bindNull(9);
        } else
            stmt.bindString(9, TextUtil.stripAccentsLower(obj.code));

        // WHERE
        stmt.bindLong(10, obj.id); //SaleLineId
    }
}
