/*
 * An Item subtype that adds one integer quota and no behavior.
 */
package sk.alsato.tanzanit.f.order;

import sk.alsato.tanzanit.f.base.Item;

public class Quota extends Item
{
    public int quota;
}
