/*
 * Named, date-bounded record with server id, status and validUntil. Its insert writes it through a
 * ViewNextStepDao built on the given database and returns that DAO's result. isEnabled returns
 * true.
 */
package sk.alsato.tanzanit.model5;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.promoview.ViewNextStepDao;
import sk.alsato.tanzanit.f.base.BaseRecord;

public class ZoneRecord extends BaseRecord {
    public Date endDate;
    public String name;
    public int serverId;
    public int status;
    public Date startDate;
    public Date validUntil;

    public int insert(TanzanitDatabase instance) {
        return new ViewNextStepDao(instance).insertRow(this);
    }

    public boolean isEnabled() {
        return true;
    }
}
