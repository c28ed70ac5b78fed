/*
 * Search parameters made of free text plus paging; limit starts at -1, while pageIndex and
 * pageSize start at zero.
 */
package sk.alsato.tanzanit.f.questionnaires;

import sk.alsato.tanzanit.f.base.Item;

public class SearchQuery extends Item {
    public int limit;
    public int pageIndex;
    public int pageSize;
    public String text;

    public SearchQuery() {
        this.limit = -1;
    }
}
