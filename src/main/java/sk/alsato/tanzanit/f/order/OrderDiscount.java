/*
 * Links an order to a discount, with the discount's type, a typeId and a person.
 */
package sk.alsato.tanzanit.f.order;

import sk.alsato.tanzanit.f.base.Item;

public class OrderDiscount extends Item {
    public int orderId;
    public int discountId;
    public int discountType;
    public int typeId;
    public int personId;
}
