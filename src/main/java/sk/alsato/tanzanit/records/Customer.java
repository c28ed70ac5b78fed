/*
 * Customer record that is taken out through PersonRegisterDao in two ways: delete calls deleteRow
 * and remove calls markState. Each has a wrapper that runs it in a transaction on the shared
 * TanzanitDatabase.instance. The plain forms take the database as a parameter, so a caller already
 * inside a transaction can call them directly.
 */
package sk.alsato.tanzanit.records;

import java.util.Date;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.dao2.PersonRegisterDao;
import sk.alsato.tanzanit.f.base.BaseRecord;

public class Customer extends BaseRecord {
    public String email;
    public Date endDate;
    public Document contract;
    public Date startDate;
    public boolean verified;
    public String name;
    public int kind;
    public int count;
    public int stage;
    public int code;
    public String phone;
    public int priority;

    /**
     * Commits only when delete reports exactly one. Any other result, or an exception, ends the
     * transaction uncommitted.
     */
    public int deleteInTransaction() {
        // If the static instance is null, this throws before any transaction begins.
        TanzanitDatabase db = TanzanitDatabase.instance;
        db.getDatabase().beginTransaction();
        try {
            int result = delete(db);
            if (result == 1) db.getDatabase().setTransactionSuccessful();
            return result;
        } finally {
            // This runs on every path, so a delete that throws never leaves the transaction open.
            db.getDatabase().endTransaction();
        }
    }

    /**
     * Builds a new PersonRegisterDao for each call and returns deleteRow's count unchanged.
     */
    public int delete(TanzanitDatabase db) {
        PersonRegisterDao dao = new PersonRegisterDao(db);
        int result = dao.deleteRow(this);
        return result;
    }

    /**
     * Uses the same commit rule as deleteInTransaction, applied to remove.
     */
    public int removeInTransaction() {
        TanzanitDatabase db = TanzanitDatabase.instance;
        db.getDatabase().beginTransaction();
        try {
            int result = remove(db);
            if (result == 1) db.getDatabase().setTransactionSuccessful();
            return result;
        } finally {
            db.getDatabase().endTransaction();
        }
    }

    /**
     * Same shape as delete, but the record goes to markState instead of deleteRow.
     */
    public int remove(TanzanitDatabase db) {
        PersonRegisterDao dao = new PersonRegisterDao(db);
        int result = dao.markState(this);
        return result;
    }

    public boolean isActive() {
        return true;
    }
}
