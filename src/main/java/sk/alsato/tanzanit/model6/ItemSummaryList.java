/*
 * A RecordList of AppRule entries. getItemAt returns null for a position at or past its size.
 */
package sk.alsato.tanzanit.model6;

import sk.alsato.tanzanit.f.base.RecordList;

public class ItemSummaryList extends RecordList<AppRule> {
    public ItemSummaryList() {
        super();
    }

    public AppRule getItemAt(int position) {
        return size() > position ? get(position) : null;
    }
}
