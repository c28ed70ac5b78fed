/*
 * Plain record of one time slot of a schedule from startTime to endTime, with profile and type ids
 * and registration and server times. isValid always returns true.
 */
package sk.alsato.tanzanit.f.questionnaires;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Slot extends BaseRecord {

    public int id;

    public int scheduleId;

    /**
     * Od
     */
    public Date startTime;

    /**
     * Do
     */
    public Date endTime;

    public int profileId;
    public int typeId;
    public Date regTime;
    public Date serverTime;

    public boolean isValid() {
        return true;
    }
}
