/*
 * Seat record with row, column and a date range; isValid always returns true.
 */
package sk.alsato.tanzanit.records;

import java.util.Date;
import sk.alsato.tanzanit.f.base.BaseRecord;

public class Seat extends BaseRecord {
    public Date endDate;
    public int row;
    public Date startDate;
    public int column;

    public boolean isValid() {
        return true;
    }
}
