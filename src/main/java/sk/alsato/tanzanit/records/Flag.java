/*
 * Item subtype with public row, column and level integers, and no methods.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.Item;

public class Flag extends Item {
    public int row;
    public int level;
    public int column;
}
