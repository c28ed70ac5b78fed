/*
 * Reminder record with id, kind, message and a date range; isValid accepts every instance by
 * returning true.
 */
package sk.alsato.tanzanit.activity;

import sk.alsato.tanzanit.f.base.BaseRecord;

import java.util.Date;

public class ActivityReminder extends BaseRecord {
    public int id;
    public int kind;
    public String message;
    public Date date;
    public Date endDate;

    public boolean isValid() {
        return true;
    }

}
