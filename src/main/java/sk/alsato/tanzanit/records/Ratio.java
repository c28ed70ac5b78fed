/*
 * Item with a numerator, a denominator and a code, all ints.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.Item;

public class Ratio extends Item
{
    public int numerator;
    public int denominator;
    public int code;
}
