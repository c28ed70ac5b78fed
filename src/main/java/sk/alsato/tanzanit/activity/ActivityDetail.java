/*
 * Plain Item subclass with quantity, time, label and date fields; slot starts at -1 while the
 * other ints default to zero.
 */
package sk.alsato.tanzanit.activity;

import sk.alsato.tanzanit.f.base.Item;

import java.util.Date;

public class ActivityDetail extends Item {
    public int unit;
    public int quantity;
    public int minutes;
    public String label;
    public int seconds;
    public int lineNo;
    public Date beginDate;
    public Date finishDate;
    public int slot = -1;
}
