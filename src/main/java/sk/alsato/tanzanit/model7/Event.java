/*
 * Holds a kind, a count and a date; isValid accepts every instance.
 */
package sk.alsato.tanzanit.model7;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Event extends BaseRecord {
    public Event() {
    }

    public int kind;
    public int count;
    public Date date;

    public boolean isValid() {
        return true;
    }
}
