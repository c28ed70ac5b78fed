/*
 * Contract record of dates, title, kind and count; isValid always answers true.
 */
package sk.alsato.tanzanit.records;

import java.util.Date;
import sk.alsato.tanzanit.f.base.BaseRecord;

public class Contract extends BaseRecord {
    public Date startDate;
    public Date endDate;
    public String title;
    public int kind;
    public int count;

    public boolean isValid() {
        return true;
    }
}
