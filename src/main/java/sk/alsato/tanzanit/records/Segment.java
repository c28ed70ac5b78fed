/*
 * Plain item describing a labelled span by depth, length, offset, start and end index, rank and
 * weight.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.Item;

public class Segment extends Item {

    public int depth;
    public int length;

    public int offset;
    public int rank;
    public String label;

    public int weight;

    public int startIndex;
    public int endIndex;
}
