/*
 * An Item for one shipment line: quantity, unit count, code, order and type.
 */
package sk.alsato.tanzanit.model6;

import sk.alsato.tanzanit.f.base.Item;

public class ShipmentItem extends Item {
    public int		quantity;
    public int      unitCount;
    public String 	code;
    public int      lineOrder;
    public int      lineType;
}
