/*
 * Item subtype holding public x and y integers, with no methods.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.Item;

public class Marker extends Item {
    public int x;
    public int y;
}
