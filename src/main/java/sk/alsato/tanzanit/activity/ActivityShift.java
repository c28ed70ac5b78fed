/*
 * Shift record with id, kind, a date range and a length; isValid accepts every instance by
 * returning true.
 */
package sk.alsato.tanzanit.activity;

import sk.alsato.tanzanit.f.base.BaseRecord;

import java.util.Date;

public class ActivityShift extends BaseRecord {
    public int id;
    public int kind;
    public Date startDate;
    public Date endDate;
    public int length;

    public boolean isValid() {
        return true;
    }

}
