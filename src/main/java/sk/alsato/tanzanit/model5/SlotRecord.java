/*
 * Date-bounded record with server id, status and validUntil. Its insert writes it through a
 * ViewPersonDao built on the given database and returns that DAO's result. isEnabled returns true.
 */
package sk.alsato.tanzanit.model5;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.promoview.ViewPersonDao;
import sk.alsato.tanzanit.f.base.BaseRecord;

public class SlotRecord extends BaseRecord {
    public Date endDate;
    public int serverId;
    public int status;
    public Date startDate;
    public Date validUntil;

    public int insert(TanzanitDatabase instance) {
        return new ViewPersonDao(instance).insertRow(this);
    }

    public boolean isEnabled() {
        return true;
    }
}
