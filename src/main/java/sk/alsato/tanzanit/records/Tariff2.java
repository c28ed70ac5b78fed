/*
 * Plain item for an age band with a rate and tier. version starts at -1.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.Item;

public class Tariff2 extends Item {

    public int minAge;
    public int maxAge;
    public int rate;
    public int tier;
    public int version = -1;

}
