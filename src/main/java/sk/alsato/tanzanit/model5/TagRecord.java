/*
 * Tag record with code, name, level, server id, status and date range, holding device and schedule
 * lists. TagRecordList.markSelected sets selected. isEnabled returns true.
 */
package sk.alsato.tanzanit.model5;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class TagRecord extends BaseRecord {
    public String code;
    public DeviceRecordList device;
    public int level;
    public String name;
    public ScheduleRecordList schedule;
    public int serverId;
    public Date startDate;
    public Date endDate;
    public int status;

    public boolean isEnabled() {
        return true;
    }

    public boolean selected;
}
