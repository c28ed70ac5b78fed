/*
 * Plain item for a percentage or fixed-amount discount with bounds and a use counter. limit starts
 * at -1.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.Item;

public class Discount extends Item {

    public int percent;
    public int amount;
    public int minimum;
    public int maximum;
    public int limit = -1;
    public int uses;
    public int id;

}
