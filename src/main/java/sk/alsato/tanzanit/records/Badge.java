/*
 * Item with rank, level and score; maxLevel starts at -1, the other counters at 0.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.Item;

public class Badge extends Item
{
    public int rank;
    public int level;
    public int score;
    public int maxLevel;

    public Badge() {
        super();
        this.maxLevel = -1;
    }
}
