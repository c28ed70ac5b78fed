/*
 * Plain item for an offer line with code, price, quantity, discount and linked register, person
 * and type ids. rank starts at -1.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.Item;

public class Offer extends Item {

    public int rank = -1;
    public String code;
    public int discount;
    public int price;
    public int quantity;
    public int id;
    public int registerId;
    public int personId;
    public int typeId;
    public String searchText;

}
