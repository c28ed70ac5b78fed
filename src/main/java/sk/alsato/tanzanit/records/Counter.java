/*
 * Item subtype with public column, row and total integers, and no methods.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.Item;

public class Counter extends Item {
    public int column;
    public int total;
    public int row;
}
