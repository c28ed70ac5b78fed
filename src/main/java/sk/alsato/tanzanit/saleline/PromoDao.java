/*
 * Writes Slot rows into sl_Promo with a pair of compiled statements that are built on first use
 * and kept for later calls. Each call clears the prior bindings, lets bindInsert or bindUpdate
 * fill the placeholders, then runs the statement. Because both bind methods use one layout, update
 * finds rows by the same SaleLineId and PromoId pair that insert stored. RegTime and ServerTime
 * come from the Slot's dateFrom and dateTo, while ModiTime is the system time at binding.
 */
package sk.alsato.tanzanit.saleline;

import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.schedule.Slot;

/**
 * Stores Slot objects in sl_Promo. id and refId form the SaleLineId/PromoId key,
 * startDate goes to RegTime and endDate to ServerTime.
 */
public class PromoDao extends TableDao {

    public PromoDao() {
        this(null);
    }

    public PromoDao(TanzanitDatabase db) {
        super.setDatabase(db);
        tableName = "sl_Promo";
        defaultOrder = "a.rowId";
    }

    // INSERT

    public long insert(Slot obj) {
        // statement is compiled lazily on first use
        if (insertStatement == null) {
            // The composite key SaleLineId and PromoId goes last, at positions 4 and 5, the same
            // positions used in the update's WHERE clause.
            String insert = "INSERT INTO " + tableName + " (RegTime,ModiTime,ServerTime,SaleLineId,PromoId) VALUES (?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(insert);
        }
        // The reused statement still holds the previous Slot's values until clearBindings removes
        // them.
        insertStatement.clearBindings();
        bindInsert(insertStatement, obj);

        // Returns the rowid of the inserted row, or -1 if SQLite rejects the insert.
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
        }
    }

    // UPDATE

    public int update(Slot obj) {
        // statement is compiled lazily on first use
        if (updateStatement == null) {
            String update = "UPDATE " + tableName + " SET RegTime=?,ModiTime=?,ServerTime=? WHERE SaleLineId=? AND PromoId=?";
            updateStatement = database.getDatabase().compileStatement(update);
        }
        updateStatement.clearBindings();
        bindUpdate(updateStatement, obj);

        // Returns the number of rows matching obj.id and obj.refId; 0 means no row with that pair
        // is stored.
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
        }
    }

    // COMMON

    public void bindInsert(SQLiteStatement stmt, Slot obj) {
        stmt.bindString(1, TextUtil.formatDate(obj.dateFrom, "yyyy-MM-dd'T'HH:mm:ss", "")); //RegTime
        stmt.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", "")); //ModiTime
        stmt.bindString(3, TextUtil.formatDate(obj.dateTo, "yyyy-MM-dd'T'HH:mm:ss", "")); //ServerTime
        stmt.bindLong(4, obj.id); //SaleLineId
        stmt.bindLong(5, obj.refId); //PromoId
    }

    public void bindUpdate(SQLiteStatement stmt, Slot obj) {
        stmt.bindString(1, TextUtil.formatDate(obj.dateFrom, "yyyy-MM-dd'T'HH:mm:ss", "")); //RegTime
        // ModiTime is the system time at each bind and never comes from the Slot.
        stmt.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", "")); //ModiTime
        stmt.bindString(3, TextUtil.formatDate(obj.dateTo, "yyyy-MM-dd'T'HH:mm:ss", "")); //ServerTime
        // WHERE
        stmt.bindLong(4, obj.id); //SaleLineId
        // PromoId fills the second WHERE placeholder, after SaleLineId at position 4.
        stmt.bindLong(5, obj.refId); //PromoId
    }
}
