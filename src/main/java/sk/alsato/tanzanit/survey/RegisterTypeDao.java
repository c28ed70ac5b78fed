/*
 * Writes Refund objects into enq_RegisterType, keyed by EnquiryId (refundId) and TypeId
 * (paymentId), with requested and processed stored as RegTime and ServerTime. Insert and update
 * statements are compiled on first use into inherited fields and rebound for each refund.
 * closeInsertStatement also clears its field, so a later insert compiles a new statement.
 */
package sk.alsato.tanzanit.survey;

import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model4.Refund;

public class RegisterTypeDao extends TableDao {

    public RegisterTypeDao() {
        this(null);
    }

    /**
     * The insert and update methods call database.getDatabase(), so a database must be set before
     * either runs.
     */
    public RegisterTypeDao(TanzanitDatabase database) {
        super();
        setDatabase(database);

        tableName = "enq_RegisterType";
        defaultOrder = "a.rowId";
    }

    public long insertRegisterType(Refund vendor) {
        if (insertStatement == null) {
            String selectSql = String.format("INSERT INTO %s (RegTime,ModiTime,ServerTime,EnquiryId,TypeId) VALUES (?,?,?,?,?)", tableName);
            insertStatement = database.getDatabase().compileStatement(selectSql);
        }

        insertStatement.clearBindings();

        bindInsert(insertStatement, vendor);

        // Returns the row ID of the inserted row, or -1 on failure.
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
            insertStatement = null;
        }
    }

    /**
     * Only the timestamps change. The returned count is 0 when no row has the refund's refundId
     * and paymentId.
     */
    public int updateRegisterType(Refund vendor) {
        if (updateStatement == null) {
            String selectSql = String.format("UPDATE %s SET RegTime=?,ModiTime=?,ServerTime=? WHERE EnquiryId=? AND TypeId=?", tableName);
            updateStatement = database.getDatabase().compileStatement(selectSql);
        }

        updateStatement.clearBindings();

        bindUpdate(updateStatement, vendor);

        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
        }
    }

    /**
     * Positions 1 to 5 follow the insert column list: RegTime, ModiTime, ServerTime, EnquiryId,
     * TypeId.
     */
    public void bindInsert(SQLiteStatement statement, Refund member) {
        statement.bindString(1, TextUtil.formatDate(member.requested, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is always the current time
        statement.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(3, TextUtil.formatDate(member.processed, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(4, member.refundId);
        statement.bindLong(5, member.paymentId);
    }

    /**
     * The update SQL uses the same five positions, with SET columns first and key columns last, so
     * the insert binding order fits it as well.
     */
    public void bindUpdate(SQLiteStatement statement, Refund member) {
        statement.bindString(1, TextUtil.formatDate(member.requested, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is always the current time
        statement.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(3, TextUtil.formatDate(member.processed, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(4, member.refundId);
        statement.bindLong(5, member.paymentId);
    }
}
