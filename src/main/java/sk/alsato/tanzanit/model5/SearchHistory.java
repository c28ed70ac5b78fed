/*
 * Saved search text with a pageSize, plus a limit that starts at -1.
 */
package sk.alsato.tanzanit.model5;

import sk.alsato.tanzanit.f.base.Item;

public class SearchHistory extends Item {
    public int limit;
    public int pageSize;
    public String text;

    public SearchHistory() {
        limit = -1;
    }
}
