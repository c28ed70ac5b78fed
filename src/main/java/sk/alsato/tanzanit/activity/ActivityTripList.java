/*
 * RecordList of ActivityTrip records looked up by the id and kind pair, with removal of every trip
 * that shares an id.
 */
package sk.alsato.tanzanit.activity;

import sk.alsato.tanzanit.f.base.RecordList;

public class ActivityTripList extends RecordList<ActivityTrip> {

    public int indexOfPair(int id, int kind) {
        if (size() > 0) {
            for (int i = 0; i < size(); i++) {
                ActivityTrip r = get(i);
                // Both id and kind must match, and the first such trip wins.
                if (r.id == id && r.kind == kind) return i;
            }
        }
        return -1;
    }

    public ActivityTrip findPair(int id, int kind) {
        int index = indexOfPair(id, kind);
        return (index >= 0) ? get(index) : null;
    }

    public void removeById(int id) {
        for (int i = 0; i < size(); i++) {
            if (get(i).id == id) {
                remove(i);
                // Stepping back rechecks the element shifted into slot i, so consecutive trips
                // with the same id are all removed.
                i--;
            }
        }
    }
}
