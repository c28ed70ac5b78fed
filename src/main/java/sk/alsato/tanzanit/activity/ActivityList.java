/*
 * RecordList of Activity2 records that adds lookup by id through a linear scan, bounded positional
 * access, removal of records matching another list, and selection marking.
 */
package sk.alsato.tanzanit.activity;

import sk.alsato.tanzanit.f.base.RecordList;

public class ActivityList extends RecordList<Activity2> {

    public int indexOfId(int itemId) {
        if (size() > 0) {
            for (int i = 0; i < size(); i++) {
                // Returns the first match, so a later record with a duplicate id is never found
                // here.
                if (get(i).id == itemId) return i;
            }
        }
        return -1;
    }

    public Activity2 findAt(int index) {
        // An index past the end yields null instead of reaching get; the index must not be
        // negative.
        return (size() > index) ? get(index) : null;
    }

    public void removeMatching(ActivityList other) {
        if (size() > 0) {
            for (Activity2 r : other) {
                // Each record in other removes at most one record here, the first with its id.
                int index = indexOfId(r.id);
                if (index >= 0) {
                    remove(index);
                }
            }
        }
    }

    /**
     * Marks the records whose id is also in picked; a null picked marks none.
     */
    public void markSelected(ActivityList picked) {
        for (Activity2 r : this) {
            // Every flag is overwritten, so records selected earlier but absent from picked are
            // cleared.
            r.selected = picked != null && picked.indexOfId(r.id) >= 0;
        }
    }
}
