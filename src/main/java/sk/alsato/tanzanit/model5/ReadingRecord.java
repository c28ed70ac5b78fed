/*
 * Database record linking a user with a promo, a feedback, a view and master file data, and
 * carrying related objects: a call person, a slot history register, a slot person and a list of
 * next-step zones. deleteInTransaction runs delete inside a transaction on the shared
 * TanzanitDatabase.instance. Delete, update and insert each build a PromoViewDao on the database
 * passed to them.
 */
package sk.alsato.tanzanit.model5;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.promoview.PromoViewDao;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.model2.CallPerson;

public class ReadingRecord extends BaseRecord {
    public int userId;
    public CallPerson call;
    public int state;
    public boolean active;
    public String promoName;
    public Date sendDate;
    public String masterExtension;
    public int masterFileDataId;
    public SlotHistoryRecord register;
    public String feedbackName;
    public int stateUser;
    public String serverTime;
    public ZoneRecordList nextSteps;
    public SlotRecord person;
    public Date modiTime;
    public int viewId;
    public Date regTime;
    public int promoId;
    public int feedbackId;

    /**
     * Keeps the write only when delete reports exactly one row; otherwise, or if delete throws,
     * endTransaction rolls it back.
     */
    public int deleteInTransaction() {
        // Uses the shared instance, so unlike delete(instance) the caller cannot choose which
        // database is used.
        TanzanitDatabase instance = TanzanitDatabase.instance;
        int result = 0;
        instance.getDatabase().beginTransaction();
        try {
            result = delete(instance);
            if (result == 1) {
                instance.getDatabase().setTransactionSuccessful();
            }
        } finally {
            // Runs in finally so the transaction is closed even when delete throws.
            instance.getDatabase().endTransaction();
        }
        return result;
    }

    public int delete(TanzanitDatabase instance) {
        return new PromoViewDao(instance).deleteItem(this);
    }

    /**
     * update and insert open no transaction; the caller must provide one if atomicity is needed.
     */
    public int update(TanzanitDatabase instance) {
        // Update delegates to PromoViewDao.softDelete and returns its result.
        return new PromoViewDao(instance).softDelete(this);
    }

    public int insert(TanzanitDatabase instance) {
        return new PromoViewDao(instance).insertWithChildren(this);
    }

    public boolean isEnabled() {
        return true;
    }
}
