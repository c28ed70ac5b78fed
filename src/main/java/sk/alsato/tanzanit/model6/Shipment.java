/*
 * A shipment record with its tracking code, package count, state, note and ship, delivery, pickup
 * and return dates. isValid accepts every instance.
 */
package sk.alsato.tanzanit.model6;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Shipment extends BaseRecord {
    public int		sequence;

    public int		kind;
    public String 	trackingCode;
    public int      packageCount;
    public Date     shipDate;
    public Date     deliveryDate;
    public Date     pickupDate;
    public int		state;
    public Date     returnDate;
    public String 	note;

    public boolean isValid() {
        return true;
    }
}
