/*
 * An Item subtype with four integers; mode starts at -1 and the others at 0.
 */
package sk.alsato.tanzanit.f.order;

import sk.alsato.tanzanit.f.base.Item;

public class Ticket extends Item
{
    public int mode = -1;
    public int ticket;
    public int slot;
    public int pool;
}
