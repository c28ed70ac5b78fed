/*
 * Item with a count, a kind code and a date.
 */
package sk.alsato.tanzanit.records;

import java.util.Date;

import sk.alsato.tanzanit.f.base.Item;

public class Event extends Item
{
    public int count;
    public int kind;
    public Date date;
}
