/*
 * Task record with id, kind, name and a date range; isValid accepts every instance by returning
 * true.
 */
package sk.alsato.tanzanit.activity;

import sk.alsato.tanzanit.f.base.BaseRecord;

import java.util.Date;

public class ActivityTask extends BaseRecord {
    public int id;
    public int kind;
    public String name;
    public Date startDate;
    public Date endDate;

    public boolean isValid() {
        return true;
    }
}
