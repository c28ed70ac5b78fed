/*
 * Route record with id, kind, distance and cost as doubles, and a date range; isValid always
 * returns true.
 */
package sk.alsato.tanzanit.activity;

import sk.alsato.tanzanit.f.base.BaseRecord;

import java.util.Date;

public class ActivityRoute extends BaseRecord {
    public int id;
    public int kind;
    public double distance;
    public double cost;
    public Date startDate;
    public Date endDate;

    public boolean isValid() {
        return true;
    }

}
