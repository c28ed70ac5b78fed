/*
 * Item with min, max, sum and count integers plus a condition string.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.Item;

public class Metrics extends Item
{
    public int minValue;
    public int maxValue;
    public int sum;
    public int count;
    public String condition;
}
