/*
 * Plain item holding an id, a title, a term and start and end dates.
 */
package sk.alsato.tanzanit.records;

import java.util.Date;

import sk.alsato.tanzanit.f.base.Item;

public class Contract2 extends Item {

    public String title7;
    public int id;
    public int term;

    public Date startDate;
    public Date endDate;

}
