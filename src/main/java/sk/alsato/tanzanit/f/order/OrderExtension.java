/*
 * Adds two int flags to an Item, with no methods of its own.
 */
package sk.alsato.tanzanit.f.order;

import sk.alsato.tanzanit.f.base.Item;

public class OrderExtension extends Item {
    public int extraFlagA;
    public int extraFlagB;
}
