/*
 * Item subclass carrying two int fields, targetHours and limit, with no behaviour.
 */
package sk.alsato.tanzanit.activity;

import sk.alsato.tanzanit.f.base.Item;

public class ActivityGoal extends Item {
    public int targetHours;
    public int limit;
}
