/*
 * Registration record holding contact data plus lists of invoices, payments, bookings, guests and
 * other child records. Its delete, insert and update each build a RegisterDao for one call. Each
 * has a wrapper that opens a transaction on the shared TanzanitDatabase.instance, runs it, and
 * commits only on the expected result. tableName supplies the key that getIdKey reuses.
 */
package sk.alsato.tanzanit.records;

import java.util.ArrayList;
import java.util.Date;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.dao2.RegisterDao;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.model.invoice.InvoiceDraft;
import sk.alsato.tanzanit.model.invoice.InvoiceDraftList;

public class Registration extends BaseRecord {
    public InvoiceList invoices;
    public PaymentList payments;
    public Comment ledger;
    public InvoiceDraftList mode;
    public InvoiceDraft period;
    public float rate;
    public DocumentList slots;
    public int offset;
    public Document contract;
    public RefundList registry;
    public VisitList bookings;
    public int kind;
    public String owner;
    public int stage;
    public ReminderList audit;
    public DocumentList categories;
    public String label;
    public String phone;
    public String email;
    public String description;
    public BookingList addresses;
    public boolean archived;
    public GuestList guests;
    public int priority;
    public int level;
    public String city;
    public String street;
    public Date openedDate;
    public Date closedDate;
    public Date dueDate;
    public String token;
    public int code;
    public String remark;
    public String note;
    public int id;
    public String name;
    public String number;
    public String zip;
    public int limit;
    public int quota;
    public int units;
    public boolean expanded;
    public DocumentList contacts;
    /**
     * Read and set by ItemList.markSelected, which clears it on every entry before matching.
     */
    public boolean selected;

    /**
     * Runs delete inside a transaction. It commits only when delete reports exactly one; any other
     * result, or an exception, ends the transaction uncommitted.
     */
    public int deleteInTransaction() {
        TanzanitDatabase db = TanzanitDatabase.instance;
        db.getDatabase().beginTransaction();
        try {
            int result = delete(db);
            if (result == 1) db.getDatabase().setTransactionSuccessful();
            return result;
        } finally {
            // Ends the transaction on every path, including when delete throws, so it never stays
            // open.
            db.getDatabase().endTransaction();
        }
    }

    /**
     * Returns deleteRow's count unchanged; deleteInTransaction treats exactly 1 as success.
     */
    public int delete(TanzanitDatabase db) {
        return new RegisterDao(db).deleteRow(this);
    }

    public boolean isActive() {
        return true;
    }

    /**
     * Builds a new list of the four codes 6, 11, 18 and 23 on each call, so a caller can change
     * its copy without affecting later calls.
     */
    public static ArrayList defaultCodes() {
        ArrayList all = new ArrayList();
        all.add(6);
        all.add(11);
        all.add(18);
        all.add(23);
        return all;
    }

    public String tableName() {
        return "reg_Register";
    }

    /**
     * Unlike the delete and update wrappers, this commits on any nonzero result, not only on exactly
     * one.
     */
    public int insertInTransaction() {
        TanzanitDatabase db = TanzanitDatabase.instance;
        db.getDatabase().beginTransaction();
        try {
            int result = insert(db);
            if (result != 0) db.getDatabase().setTransactionSuccessful();
            return result;
        } finally {
            db.getDatabase().endTransaction();
        }
    }

    /**
     * Returns insertAndGet's result. insertInTransaction commits on any nonzero value, so 42
     * commits while 0 leaves the transaction uncommitted.
     */
    public int insert(TanzanitDatabase db) {
        return new RegisterDao(db).insertAndGet(this);
    }

    /**
     * Same shape as deleteInTransaction. It commits only when update reports exactly 1, and the
     * finally block ends the transaction on every path, including an update that throws.
     */
    public int updateInTransaction() {
        TanzanitDatabase db = TanzanitDatabase.instance;
        db.getDatabase().beginTransaction();
        try {
            int result = update(db);
            if (result == 1) db.getDatabase().setTransactionSuccessful();
            return result;
        } finally {
            db.getDatabase().endTransaction();
        }
    }

    /**
     * One RegisterDao per call; updateRegister's count is returned as is.
     */
    public int update(TanzanitDatabase db) {
        return new RegisterDao(db).updateRegister(this);
    }

    /**
     * The key IdGenerator numbers new registers under.
     */
    public String getIdKey() {
        return tableName();
    }

}
