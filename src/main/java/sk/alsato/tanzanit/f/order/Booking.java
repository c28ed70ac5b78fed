/*
 * An Item subtype with a validity period, integer settings and two integer lists; active starts
 * true and both lists start null.
 */
package sk.alsato.tanzanit.f.order;

import java.util.ArrayList;
import java.util.Date;
import sk.alsato.tanzanit.f.base.Item;

public class Booking extends Item
{
    public String title4;
    public Date validFrom;
    public Date validTo;
    public boolean active = true;
    public int grade;
    public int limit;
    public int version;
    public int rank;

    public ArrayList<Integer> weights;
    public ArrayList<Integer> shares;
}
