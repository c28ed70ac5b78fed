/*
 * Plain record of a room's schedule from startDate to endDate, with profile and spec ids and
 * registration and server times. isValid always returns true.
 */
package sk.alsato.tanzanit.f.questionnaires;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Schedule extends BaseRecord {

    public int id;

    public int roomId;

    /**
     * Od
     */
    public Date startDate;

    /**
     * Do
     */
    public Date endDate;

    public int profileId;
    public int specId;
    public Date regTime;
    public Date serverTime;

    public boolean isValid() {
        return true;
    }
}
