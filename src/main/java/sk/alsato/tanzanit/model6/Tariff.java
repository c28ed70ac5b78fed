/*
 * An Item that holds a rate code, a base rate and a zone count.
 */
package sk.alsato.tanzanit.model6;

import sk.alsato.tanzanit.f.base.Item;

public class Tariff extends Item {
    public int      rateCode;
    public int      baseRate;
    public int		zoneCount;
}
