/*
 * An Item that tallies visit outcomes: done, skipped, retried and failed, plus a maximum.
 */
package sk.alsato.tanzanit.model.visit;

import sk.alsato.tanzanit.f.base.Item;

public class VisitCounter extends Item {
    public int		visitCount;
    public int      doneCount;
    public int      skippedCount;
    public int      retryCount;
    public int      errorCount;
    /**
     * It starts at -1 until an index is recorded.
     */
    public int		lastIndex = -1;
    public int      maxCount;
}
