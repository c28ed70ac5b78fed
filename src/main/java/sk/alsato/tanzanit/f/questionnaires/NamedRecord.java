/*
 * Named record with server id, status, level, start and end dates, a FormList of items and an
 * enabled flag; isEnabled returns true whatever the fields hold.
 */
package sk.alsato.tanzanit.f.questionnaires;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class NamedRecord extends BaseRecord {
    public int serverId;
    public int status;
    public String name;
    public Date startDate;
    public int level;
    public Date endDate;
    public FormList items;
    public boolean enabled;

    public boolean isEnabled() {
        return true;
    }
}
