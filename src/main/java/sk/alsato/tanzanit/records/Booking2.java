/*
 * Booking record that ties a visit slot, a registration and an owner document to start and end
 * dates and a separate day, month and year. insert hands persistence to PersonContactDao.
 */
package sk.alsato.tanzanit.records;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.dao2.PersonContactDao;

public class Booking2 extends BaseRecord {

    public Visit slot;
    public Registration customer;
    public String code;
    public boolean paid;
    public Document owner;

    public Date endDate;
    public Date createdDate;

    public Date startDate;
    public int day;
    public int month;
    public int year;

    /**
     * Every booking passes, because no field is checked.
     */
    public boolean isValid() {
        return true;
    }

    public int insert(TanzanitDatabase dbAccess) {
        return new PersonContactDao(dbAccess).insertAndLink(this);
    }

}
