/*
 * Ticket record with issue and expiry dates, kind and number; isValid always returns true.
 */
package sk.alsato.tanzanit.records;

import java.util.Date;
import sk.alsato.tanzanit.f.base.BaseRecord;

public class Ticket extends BaseRecord {
    public Date expiryDate;
    public Date issuedDate;
    public int kind;
    public int number;

    public boolean isValid() {
        return true;
    }
}
