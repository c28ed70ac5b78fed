/*
 * Writes Coupon objects into the enq_PersonType table, with each row keyed by EnquiryId (couponId)
 * and TypeId (value). Insert and update each compile their SQL into a statement field inherited
 * from TableDao and rebind it for every call, so a caller can loop over many coupons and close the
 * statements afterwards.
 */
package sk.alsato.tanzanit.survey;

import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model4.Coupon;

public class PersonTypeDao extends TableDao {

    public PersonTypeDao() {
        this(null);
    }

    /**
     * insertPersonType and updatePersonType call database.getDatabase(), so a database must be set
     * before either runs.
     */
    public PersonTypeDao(TanzanitDatabase database) {
        super();
        setDatabase(database);

        tableName = "enq_PersonType";
        defaultOrder = "a.rowId";
    }

    public long insertPersonType(Coupon vendor) {
        // The statement is compiled on first use and reused afterwards, so the SQL text is parsed
        // only once per DAO.
        if (insertStatement == null) {
            String selectSql = String.format("INSERT INTO %s (RegTime,ModiTime,ServerTime,EnquiryId,TypeId) VALUES (?,?,?,?,?)", tableName);
            insertStatement = database.getDatabase().compileStatement(selectSql);
        }

        // Drops the values bound for the previous coupon before the new ones are bound.
        insertStatement.clearBindings();

        bindInsert(insertStatement, vendor);

        // Returns the new row ID reported by SQLite, or -1 when the insert fails.
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
        }
    }

    /**
     * Only the three timestamps change. couponId and value select the row, and the returned count
     * is 0 when no row has that pair.
     */
    public int updatePersonType(Coupon vendor) {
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
     * Positions 1 to 5 follow RegTime, ModiTime, ServerTime, EnquiryId and TypeId in the insert
     * SQL.
     */
    public void bindInsert(SQLiteStatement statement, Coupon member) {
        statement.bindString(1, TextUtil.formatDate(member.issued, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is always the current time
        statement.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(3, TextUtil.formatDate(member.expires, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(4, member.couponId);
        statement.bindLong(5, member.value);
    }

    /**
     * The insert order fits here because the update SQL lists the three SET columns first and the
     * two key columns last.
     */
    public void bindUpdate(SQLiteStatement statement, Coupon member) {
        statement.bindString(1, TextUtil.formatDate(member.issued, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is always the current time
        statement.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(3, TextUtil.formatDate(member.expires, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(4, member.couponId);
        statement.bindLong(5, member.value);
    }
}
