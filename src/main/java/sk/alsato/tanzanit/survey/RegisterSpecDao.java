/*
 * Writes BookingReceipt rows through an insert statement and an update statement. Each is compiled
 * on first use, kept in a field inherited from TableDao and rebound for every receipt. The close
 * methods release a statement and clear its field, so the next call compiles a fresh one and
 * closing between batches works.
 */
package sk.alsato.tanzanit.survey;

import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.base.TableDao;
import sk.alsato.tanzanit.model4.BookingReceipt;

/**
 * Maps BookingReceipt objects onto enq_RegisterSpec rows. A row is identified by EnquiryId and SpecId,
 * which are held in receiptId and bookingId.
 */
public class RegisterSpecDao extends TableDao {

    public RegisterSpecDao() {
        this(null);
    }

    /**
     * The database may be null here. The insert and update methods call database.getDatabase(), so
     * it must be set before they run.
     */
    public RegisterSpecDao(TanzanitDatabase database) {
        super();
        setDatabase(database);

        tableName = "enq_RegisterSpec";
        defaultOrder = "a.rowId";
    }

    public long insertRegisterSpec(BookingReceipt vendor) {
        if (insertStatement == null) {
            String selectSql = String.format("INSERT INTO %s (RegTime,ModiTime,ServerTime,EnquiryId,SpecId) VALUES (?,?,?,?,?)", tableName);
            insertStatement = database.getDatabase().compileStatement(selectSql);
        }

        insertStatement.clearBindings();

        bindInsert(insertStatement, vendor);

        // Returns the new row ID, or -1 when SQLite reports that the insert failed.
        return insertStatement.executeInsert();
    }

    public void closeInsertStatement() {
        if (insertStatement != null) {
            insertStatement.close();
            insertStatement = null;
        }
    }

    /**
     * Changes only the three timestamps of the row matching receiptId and bookingId. It returns
     * the affected row count, which is 0 when no such row exists.
     */
    public int updateRegisterSpec(BookingReceipt vendor) {
        if (updateStatement == null) {
            String selectSql = String.format("UPDATE %s SET RegTime=?,ModiTime=?,ServerTime=? WHERE EnquiryId=? AND SpecId=?", tableName);
            updateStatement = database.getDatabase().compileStatement(selectSql);
        }

        // Clears the values bound for the previous receipt before all five parameters are bound
        // again.
        updateStatement.clearBindings();

        bindUpdate(updateStatement, vendor);

        return updateStatement.executeUpdateDelete();
    }

    public void closeUpdateStatement() {
        if (updateStatement != null) {
            updateStatement.close();
            updateStatement = null;
        }
    }

    /**
     * Parameters 1 to 5 follow the insert column list. issued and printed are written as
     * yyyy-MM-dd'T'HH:mm:ss text.
     */
    public void bindInsert(SQLiteStatement statement, BookingReceipt member) {
        statement.bindString(1, TextUtil.formatDate(member.issued, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is always the current time
        statement.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(3, TextUtil.formatDate(member.printed, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(4, member.receiptId);
        statement.bindLong(5, member.bookingId);
    }

    /**
     * The bindInsert order works here too, because the update SQL puts the three SET columns
     * before the EnquiryId and SpecId key columns.
     */
    public void bindUpdate(SQLiteStatement statement, BookingReceipt member) {
        statement.bindString(1, TextUtil.formatDate(member.issued, "yyyy-MM-dd'T'HH:mm:ss", ""));
        // ModiTime is always the current time
        statement.bindString(2, TextUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindString(3, TextUtil.formatDate(member.printed, "yyyy-MM-dd'T'HH:mm:ss", ""));
        statement.bindLong(4, member.receiptId);
        statement.bindLong(5, member.bookingId);
    }
}
