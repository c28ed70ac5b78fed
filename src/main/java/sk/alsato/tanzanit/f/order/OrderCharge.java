/*
 * Links an order, a charge and a register through three int fields on an Item.
 */
package sk.alsato.tanzanit.f.order;

import sk.alsato.tanzanit.f.base.Item;

public class OrderCharge extends Item {
    public int orderId;
    public int chargeId;
    public int registerId;
}
