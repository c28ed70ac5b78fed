/*
 * Item carrying a level and a label string.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.Item;

public class Category extends Item
{
    public int level;
    public String label;
}
