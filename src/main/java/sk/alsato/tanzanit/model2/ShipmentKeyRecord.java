/*
 * Plain item with nothing but a code and a sequence number.
 */
package sk.alsato.tanzanit.model2;

import sk.alsato.tanzanit.f.base.Item;

public class ShipmentKeyRecord extends Item {

    public int code;
    public int sequence;
}
