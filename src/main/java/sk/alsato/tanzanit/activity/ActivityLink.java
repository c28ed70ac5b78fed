/*
 * Item subclass holding a pair of int ids, fromId and toId, with no behaviour.
 */
package sk.alsato.tanzanit.activity;

import sk.alsato.tanzanit.f.base.Item;

public class ActivityLink extends Item {
    public int fromId;
    public int toId;
}
