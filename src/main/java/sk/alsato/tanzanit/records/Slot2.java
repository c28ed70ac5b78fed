/*
 * Item subtype with column and row, whose seatIndex starts at -1 rather than 0.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.Item;

public class Slot2 extends Item {
    public int column;
    public int row;
    public int seatIndex = -1;
}
