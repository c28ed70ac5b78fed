/*
 * Plain item holding a type, a date, a code and a sequence number.
 */
package sk.alsato.tanzanit.model2;

import java.util.Date;
import sk.alsato.tanzanit.f.base.Item;

public class ShipmentDateRecord extends Item {

    public int type;
    public Date date;

    public int code;
    public int sequence;
}
