/*
 * Plain item holding a total, a count and a maximum.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.Item;

public class Summary2 extends Item {

    public int total;
    public int count;
    public int maximum;

}
