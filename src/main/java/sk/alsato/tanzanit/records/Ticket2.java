/*
 * Ticket record with priority, title, status, number and lifecycle dates. insert, update and
 * delete each open a new PlanDao on the given database and return that DAO's result.
 */
package sk.alsato.tanzanit.records;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.dao2.PlanDao;

public class Ticket2 extends BaseRecord {

    public int priority;
    public String title;

    public Date opened;
    public Date updated;
    public Date closed;
    public int status;
    public Date due;
    public int number;

    /**
     * Every ticket passes, because no field is checked before persistence.
     */
    public boolean isValid() {
        return true;
    }

    public int insert(TanzanitDatabase dbAccess) {
        PlanDao dao = new PlanDao(dbAccess);
        return dao.insertPlan(this);
    }

    public int update(TanzanitDatabase dbAccess) {
        PlanDao planDao = new PlanDao(dbAccess);
        return planDao.updatePlan(this);
    }

    public int delete(TanzanitDatabase dbAccess) {
        PlanDao planDao = new PlanDao(dbAccess);
        return planDao.deletePlan(this);
    }
}
