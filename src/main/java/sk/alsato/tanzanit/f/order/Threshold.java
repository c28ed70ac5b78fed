/*
 * An Item subtype with three integers, high, low and step, and no behavior.
 */
package sk.alsato.tanzanit.f.order;

import sk.alsato.tanzanit.f.base.Item;

public class Threshold extends Item
{
    public int high;
    public int low;
    public int step;
}
