/*
 * A visit report record that links a VisitTask, a CallHistory and a VisitNote, with location,
 * timing, sync and size fields. Delete, cancel and insert each build a new UserBatchDao on the
 * given database. deleteInTransaction wraps delete in a transaction on the shared
 * TanzanitDatabase.instance instead of a database the caller passes in.
 */
package sk.alsato.tanzanit.model.visit;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.model2.CallHistory;
import sk.alsato.tanzanit.batch.UserBatchDao;

public class VisitReport extends BaseRecord {

    public VisitTask task;
    public CallHistory address;
    public int sequence;
    public int count;
    public int kind;
    public double latitude;
    public double longitude;
    public double distance;
    public double duration;
    public int state;
    public Date startDate;
    public int lineCount;
    public Date endDate;
    public Date reportDate;
    public int total;
    public int photoCount;
    public String comment;
    public double weight;
    public boolean synced;
    public int retries;
    public String code;
    public String label;
    public Date modifiedDate;
    public int rank;
    public String owner;
    public double width;
    public double height;
    public VisitNote status;

    // commits only when exactly one row was written
    public int deleteInTransaction() {
        int count;
        // The transaction opens before the delete so the returned row count can decide whether the
        // work is kept.
        TanzanitDatabase.instance.getDatabase().beginTransaction();
        try {
            // This uses the same singleton that owns the open transaction, so the delete runs
            // inside it.
            count = delete(TanzanitDatabase.instance);
            // For example, a count of 0 or 2 leaves the transaction without the success mark, so
            // it is not committed. That count is still returned to the caller.
            if (count == 1) TanzanitDatabase.instance.getDatabase().setTransactionSuccessful();
        } finally {
            // This runs even when delete throws. The exception still propagates and nothing is
            // committed.
            TanzanitDatabase.instance.getDatabase().endTransaction();
        }
        return count;
    }

    public int delete(TanzanitDatabase db) {
        return new UserBatchDao(db).delete(this);
    }

    /**
     * A cancel goes through the DAO's own cancel call, separate from delete.
     */
    public int cancel(TanzanitDatabase db) {
        return new UserBatchDao(db).cancel(this);
    }

    public int insert(TanzanitDatabase db) {
        return new UserBatchDao(db).insertRow(this);
    }

    public boolean isValid() {
        return true;
    }
}
