/*
 * Writes smp_StockBatch rows from VisitPayment objects through SQLite statements that are compiled
 * on first use and reused. It also sets customSelect and defaultOrder for joined reads. Columns
 * map to fields as follows: BatchId is method, Quantity is status, Balance is amount,
 * OperationBatchUserId is currency, OperationTime is paidDate, UserId is dueDays, RegTime is
 * refundDate, ServerTime is createdDate and StockBatchId is sequence. ModiTime is always stamped
 * with the current time.
 */
package sk.alsato.tanzanit.batch;

import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model.visit.VisitPayment;

public class StockBatchDao extends TableDao {

    public StockBatchDao() {
        this(null);
    }

    public StockBatchDao(TanzanitDatabase database) {
        super.setDatabase(database);
        this.tableName = "smp_StockBatch";

        // The INNER JOINs drop stock rows that have no matching batch or product. The LEFT OUTER
        // JOIN keeps rows without a file, but yields one row per file when a product has several.
        this.customSelect = String.format(
                "        SELECT a.*,         p.Name AS ProductName,         b.Code AS BatchCode, b.ExpireDate,         fd.FileDataId AS FileDataId, fd.Extension AS Extension         FROM %s a     INNER JOIN cpr_Batch b ON b.BatchId = a.BatchId     INNER JOIN pr_Product p ON p.ProductId = b.ProductId     LEFT OUTER JOIN pr_ProductFileData fd ON fd.ProductId = p.ProductId",
        tableName);
        // Uses the p and b aliases, so it only fits the select above.
        this.defaultOrder = "p.Name, b.Code";
    }

    public long insert(VisitPayment item) {
        // The statement is compiled once. clearBindings stops the previous item's values carrying
        // over, and the result is the new row ID, or -1 on failure.
        if (insertStatement == null) {
            String sql = "INSERT INTO " + tableName + " (BatchId,Quantity,Balance,OperationBatchUserId,OperationTime,UserId,RegTime,ModiTime,ServerTime,StockBatchId) VALUES (?,?,?,?,?,?,?,?,?,?)";
            insertStatement = database.getDatabase().compileStatement(sql);
        }
        insertStatement.clearBindings();
        bindInsert(insertStatement, item);
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
        }
    }

    public int update(VisitPayment item) {
        // Returns the number of rows changed, which is 0 when no row has that StockBatchId.
        if (updateStatement == null) {
            String sql = "UPDATE " + tableName + " SET BatchId=?,Quantity=?,Balance=?,OperationBatchUserId=?,OperationTime=?,UserId=?,RegTime=?,ModiTime=?,ServerTime=? WHERE StockBatchId=?";
            updateStatement = database.getDatabase().compileStatement(sql);
        }
        updateStatement.clearBindings();
        bindUpdate(updateStatement, item);
        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
        }
    }

    public void bindInsert(SQLiteStatement stmt, VisitPayment item) {
        // The bind order must match insert's column list. Quantity and Balance bind as doubles,
        // and the tenth value is StockBatchId.
        int index = 1;
        stmt.bindLong(index++, item.method);
        stmt.bindDouble(index++, item.status);
        stmt.bindDouble(index++, item.amount);
        stmt.bindLong(index++, item.currency);
        stmt.bindString(index++, TextUtil.formatDate(item.paidDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(index++, item.dueDays);
        stmt.bindString(index++, TextUtil.formatDate(item.refundDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(index++, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(index++, TextUtil.formatDate(item.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(index, item.sequence);
    }

    public void bindUpdate(SQLiteStatement stmt, VisitPayment item) {
        // Uses the same order as update's SET list, and the final sequence bind fills the WHERE
        // StockBatchId placeholder.
        int index = 1;
        stmt.bindLong(index++, item.method);
        stmt.bindDouble(index++, item.status);
        stmt.bindDouble(index++, item.amount);
        stmt.bindLong(index++, item.currency);
        stmt.bindString(index++, TextUtil.formatDate(item.paidDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(index++, item.dueDays);
        stmt.bindString(index++, TextUtil.formatDate(item.refundDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(index++, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindString(index++, TextUtil.formatDate(item.createdDate, "yyyy-MM-dd'T'HH:mm:ss", ""));
        stmt.bindLong(index, item.sequence);
    }

}
