/*
 * An Item that holds a carrier's id, capacity, speed and vehicle count.
 */
package sk.alsato.tanzanit.model6;

import sk.alsato.tanzanit.f.base.Item;

public class Carrier extends Item {
    public int		carrierId;
    public int		capacity;
    public int		speed;
    public int		vehicleCount;
}
