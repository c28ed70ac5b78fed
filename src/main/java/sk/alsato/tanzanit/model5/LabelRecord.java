/*
 * Pairs a display text with an int color value; it adds no methods.
 */
package sk.alsato.tanzanit.model5;

import sk.alsato.tanzanit.f.base.Item;

public class LabelRecord extends Item {
    public int color;
    public String text;
}
