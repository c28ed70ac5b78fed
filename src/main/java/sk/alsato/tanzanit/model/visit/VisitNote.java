/*
 * A note record that deletes and inserts itself through a new RegisterBatchDao built on the
 * database passed in for each call. Each call returns that DAO's int result.
 */
package sk.alsato.tanzanit.model.visit;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.batch.RegisterBatchDao;

public class VisitNote extends BaseRecord {
    public int		sequence;	// note sequence

    public int		kind;
    public int      authorId;
    public Date createdDate;
    public Date modifiedDate;
    public Date dueDate;
    public String	text;

    /**
     * Nothing is cached between calls, so any database handle may be passed.
     */
    public int delete(TanzanitDatabase db) {
        return new RegisterBatchDao(db).delete(this);
    }

    public int insert(TanzanitDatabase db) {
        return new RegisterBatchDao(db).insertValues(this);
    }

    public boolean isValid() {
        return true;
    }
}
