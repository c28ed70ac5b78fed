/*
 * List of NamedRecord with a getter that returns null instead of reading past the end.
 */
package sk.alsato.tanzanit.f.questionnaires;

import sk.alsato.tanzanit.f.base.RecordList;

public class NamedRecordList extends RecordList<NamedRecord> {
    public NamedRecord getAt(int position) {
        // With size 3, a position of 3 or more returns null; a negative position passes this check
        // and goes on to get.
        if (size() > position) {
            return get(position);
        }
        return null;
    }
}
