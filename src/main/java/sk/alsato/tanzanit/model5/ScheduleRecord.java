/*
 * Schedule entry with priority, slot and a validFrom to validTo date pair; isEnabled returns true.
 */
package sk.alsato.tanzanit.model5;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class ScheduleRecord extends BaseRecord {
    public int priority;
    public int slot;
    public Date validFrom;
    public Date validTo;

    public boolean isEnabled() {
        return true;
    }
}
