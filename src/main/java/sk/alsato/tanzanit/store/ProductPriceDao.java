/*
 * Writes product price rows to the cpr_ProductPrice SQLite table. Insert and update each compile
 * their SQL once, keep it cached, and release it through the close methods, which also reset the
 * field. Both bind ten values in one order, ending with ProductPriceId, which is the INSERT's last
 * column and the UPDATE's WHERE key. Validity dates are stored twice, as yyyy-MM-dd text and as
 * numeric keys from toDateKey.
 */
package sk.alsato.tanzanit.store;

import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.f.records.Payment;

public class ProductPriceDao extends TableDao {

    /**
     * Passes a null database, so setDatabase must be called before insert or update, because both
     * use database.getDatabase().
     */
    public ProductPriceDao() {
        this(null);
    }

    public ProductPriceDao(TanzanitDatabase database) {
        super.setDatabase(database);
        tableName = "cpr_ProductPrice";
        defaultOrder = "a.rowId";
    }

    /**
     * Compiles the INSERT only when insertStatement is null and returns the new row id from
     * executeInsert.
     */
    public long insert(Payment model) {
        if (insertStatement == null) {
            String sqlInsert = "INSERT INTO " + tableName
                    + " (ProductId,Price,ValidFrom,ValidTo,RegTime,ModiTime,ServerTime,ValidFromNUM,ValidToNUM,ProductPriceId) VALUES (?,?,?,?,?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sqlInsert);
        }

        insertStatement.clearBindings();
        bindInsertValues(insertStatement, model);
        return insertStatement.executeInsert();
    }

    /**
     * Nulling the field lets the next insert compile a fresh statement.
     */
    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
            insertStatement = null;
        }
    }

    /**
     * Matches rows by ProductPriceId and returns the number of rows changed, which is 0 for an
     * unknown id.
     */
    public int update(Payment model) {
        if (updateStatement == null) {
            String sqlUpdate = "UPDATE " + tableName
                    + " SET ProductId=?,Price=?,ValidFrom=?,ValidTo=?,RegTime=?,ModiTime=?,ServerTime=?,ValidFromNUM=?,ValidToNUM=? WHERE ProductPriceId=?";
            updateStatement = database.getDatabase().compileStatement(sqlUpdate);
        }

        updateStatement.clearBindings();
        bindUpdateValues(updateStatement, model);
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
            updateStatement = null;
        }
    }

    /**
     * ValidFrom and ValidTo are bound as date-only text in slots 3 and 4, and their toDateKey
     * numbers go in slots 8 and 9. ModiTime in slot 6 is always the current time, and Price is
     * bound as a double.
     */
    public void bindInsertValues(SQLiteStatement stmt, Payment object) {
        stmt.bindLong(1, object.productId);
        stmt.bindDouble(2, object.price);
        stmt.bindString(3, TextUtil.formatDate(object.validFrom, "yyyy-MM-dd", ""));
        stmt.bindString(4, TextUtil.formatDate(object.validTo, "yyyy-MM-dd", ""));
        stmt.bindString(5, TextUtil.formatDate(object.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(6, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(7, TextUtil.formatDate(object.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(8, TextUtil.toDateKey(object.validFrom));
        stmt.bindLong(9, TextUtil.toDateKey(object.validTo));
        stmt.bindLong(10, object.productPriceId);
    }

    /**
     * Uses the same layout as bindInsertValues, and slot 10 fills the WHERE ProductPriceId key.
     */
    public void bindUpdateValues(SQLiteStatement stmt, Payment object) {
        stmt.bindLong(1, object.productId);
        stmt.bindDouble(2, object.price);
        stmt.bindString(3, TextUtil.formatDate(object.validFrom, "yyyy-MM-dd", ""));
        stmt.bindString(4, TextUtil.formatDate(object.validTo, "yyyy-MM-dd", ""));
        stmt.bindString(5, TextUtil.formatDate(object.regTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(6, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(7, TextUtil.formatDate(object.serverTime, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(8, TextUtil.toDateKey(object.validFrom));
        stmt.bindLong(9, TextUtil.toDateKey(object.validTo));
        stmt.bindLong(10, object.productPriceId);
    }


}
