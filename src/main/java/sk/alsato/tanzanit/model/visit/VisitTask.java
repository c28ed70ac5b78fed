/*
 * A visit task record whose delete and insert each build a new PersonBatchDao on the given
 * database. Delete passes this task to deleteByUserBatchId, and insert passes it to insertRow.
 */
package sk.alsato.tanzanit.model.visit;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.batch.PersonBatchDao;

public class VisitTask extends BaseRecord {
    public int		sequence;	// visit task sequence

    public int		state;
    public Date plannedDate;
    public Date startDate;
    public Date endDate;

    /**
     * The method returns the DAO's int result unchanged.
     */
    public int delete(TanzanitDatabase db) {
        return new PersonBatchDao(db).deleteByUserBatchId(this);
    }

    public int insert(TanzanitDatabase db) {
        return new PersonBatchDao(db).insertRow(this);
    }

    public boolean isValid() {
        return true;
    }
}
