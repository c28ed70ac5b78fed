/*
 * Record with server id, status, name, level and date range, linked to one Form through tag;
 * isEnabled returns true whatever the fields hold.
 */
package sk.alsato.tanzanit.f.questionnaires;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class TaggedRecord extends BaseRecord {
    public int serverId;
    public int status;
    public String name;
    public int level;
    public Date startDate;
    public Date endDate;
    public Form tag;

    public boolean isEnabled() {
        return true;
    }
}
