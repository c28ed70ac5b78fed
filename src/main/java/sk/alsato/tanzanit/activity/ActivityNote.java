/*
 * Item subclass holding note text, a creation date and several int ranking and flag fields, with
 * no behaviour.
 */
package sk.alsato.tanzanit.activity;

import sk.alsato.tanzanit.f.base.Item;

import java.util.Date;

public class ActivityNote extends Item {
    public int kind;
    public int rank;
    public int weight;
    public int flags;
    public int score;
    public Date created;
    public String text;
    public int tier;
}
