/*
 * Slot record with id, an index and a date range; isValid accepts every instance by returning
 * true.
 */
package sk.alsato.tanzanit.activity;

import sk.alsato.tanzanit.f.base.BaseRecord;

import java.util.Date;

public class ActivitySlot extends BaseRecord {
    public int id;
    public int index;
    public Date date;
    public Date endDate;

    public boolean isValid() {
        return true;
    }

}
