/*
 * An Item that holds warehouse capacity, zone, bays, name, stock and reserved counts.
 */
package sk.alsato.tanzanit.model6;

import sk.alsato.tanzanit.f.base.Item;

public class Warehouse extends Item {
    public int      capacity;
    public int      zoneCode;
    public int      bayCount;
    /**
     * It starts at -1 until an index is set.
     */
    public int		lastIndex = -1;
    public String   name;
    public int      stockCount;
    public int      reserved;
}
