/*
 * Item subclass with order, level and text fields and no behaviour.
 */
package sk.alsato.tanzanit.activity;

import sk.alsato.tanzanit.f.base.Item;

public class ActivityRemark extends Item {
    public int order;
    public int level;
    public String text;
}
