/*
 * Visit record with id, kind, a count and a date range; isValid accepts every instance by
 * returning true.
 */
package sk.alsato.tanzanit.activity;

import sk.alsato.tanzanit.f.base.BaseRecord;

import java.util.Date;

public class ActivityVisit extends BaseRecord {
    public int id;
    public int kind;
    public int count;
    public Date date;
    public Date endDate;

    public boolean isValid() {
        return true;
    }

}
