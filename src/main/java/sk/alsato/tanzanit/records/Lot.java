/*
 * Item subtype adding public column and row integers, with no methods.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.Item;

public class Lot extends Item {
    public int column;
    public int row;
}
