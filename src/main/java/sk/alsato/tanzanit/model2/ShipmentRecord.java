/*
 * Plain item with type, status, code and sequence numbers only.
 */
package sk.alsato.tanzanit.model2;

import sk.alsato.tanzanit.f.base.Item;

public class ShipmentRecord extends Item {

    public int type;
    public int status;

    public int code;
    public int sequence;
}
