/*
 * Plain item for a visit with date, duration, count and ordinal.
 */
package sk.alsato.tanzanit.records;

import java.util.Date;

import sk.alsato.tanzanit.f.base.Item;

public class Visit2 extends Item {

    public int id;
    public int duration;
    public int count;
    public Date visitDate;
    public int ordinal;

}
