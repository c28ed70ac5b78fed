/*
 * Paging parameters and a result total for a query; cursor starts at -1 while the other counters
 * start at zero.
 */
package sk.alsato.tanzanit.f.questionnaires;

import sk.alsato.tanzanit.f.base.Item;

public class PagedQuery extends Item {
    public int cursor;
    public int limit;
    public int offset;
    public int pageIndex;
    public int pageSize;
    public int total;

    public PagedQuery() {
        cursor = -1;
    }
}
