/*
 * Plain holder for a changed count and a total count, both starting at zero.
 */
package sk.alsato.tanzanit.model5;

import sk.alsato.tanzanit.f.base.Item;

public class TrackCounts extends Item {
    public int changed;
    public int total;

    public TrackCounts() {
    }
}
