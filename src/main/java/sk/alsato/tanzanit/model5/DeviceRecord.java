/*
 * Device record with kind, level, server id, status and date range, linking to one LocationRecord
 * and to an AreaRecordList named scheduleRef; isEnabled returns true.
 */
package sk.alsato.tanzanit.model5;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class DeviceRecord extends BaseRecord {
    public int kind;
    public int level;
    public LocationRecord locationRef;
    public Date endDate;
    public Date startDate;
    public int serverId;
    public AreaRecordList scheduleRef;
    public int status;

    public boolean isEnabled() {
        return true;
    }
}
