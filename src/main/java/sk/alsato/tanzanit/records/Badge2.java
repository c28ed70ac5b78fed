/*
 * Item subtype carrying public row, column and level integers, with no methods.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.Item;

public class Badge2 extends Item {
    public int row;
    public int level;
    public int column;
}
