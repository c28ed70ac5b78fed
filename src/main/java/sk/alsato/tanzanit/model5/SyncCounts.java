/*
 * Sync progress counters: changed, failed, pending, skipped and total start at zero, while cursor
 * starts at -1.
 */
package sk.alsato.tanzanit.model5;

import sk.alsato.tanzanit.f.base.Item;

public class SyncCounts extends Item {
    public int changed;
    public int cursor;
    public int failed;
    public int pending;
    public int skipped;
    public int total;

    public SyncCounts() {
        cursor = -1;
    }
}
