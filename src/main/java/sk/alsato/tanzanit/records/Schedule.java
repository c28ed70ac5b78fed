/*
 * Item with day, hour, minute, repeat and duration; offset starts at -1, the rest at 0.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.Item;

public class Schedule extends Item
{
    public int day;
    public int hour;
    public int repeat;
    public int duration;
    public int minute;
    public int offset;

    public Schedule() {
        super();
        this.offset = -1;
    }
}
