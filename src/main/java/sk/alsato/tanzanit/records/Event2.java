/*
 * Event record of dates, kind, code and count; isValid always returns true.
 */
package sk.alsato.tanzanit.records;

import java.util.Date;
import sk.alsato.tanzanit.f.base.BaseRecord;

public class Event2 extends BaseRecord {
    public int code;
    public Date createdDate;
    public Date startDate;
    public Date endDate;
    public int kind;
    public int count;
    public Date updatedDate;

    public boolean isValid() {
        return true;
    }
}
