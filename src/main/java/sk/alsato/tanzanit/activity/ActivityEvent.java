/*
 * Event record with id, number, kind and a date range; isValid accepts every instance by always
 * returning true.
 */
package sk.alsato.tanzanit.activity;

import sk.alsato.tanzanit.f.base.BaseRecord;

import java.util.Date;

public class ActivityEvent extends BaseRecord {
    public int id;
    public int number;
    public int kind;
    public Date date;
    public Date endDate;

    public boolean isValid() {
        return true;
    }

}
