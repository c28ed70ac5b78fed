/*
 * A list of Allocation records, with linear lookup by the rideId and slotIndex pair, removal by
 * group and bulk insert. findAllocation relies on findIndex, so when duplicates share a pair both
 * return the first match, and a miss gives -1 or null.
 */
package sk.alsato.tanzanit.f.order;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;

public class AllocationList extends RecordList<Allocation>
{
    public int findIndex(int rideId, int groupId) {
        if (size() > 0) {
            for (int j = 0; j < size(); j++) {
                Allocation allocation = get(j);
                if (allocation.rideId == rideId && allocation.slotIndex == groupId) {
                    return j;
                }
            }
        }
        return -1;
    }

    /**
     * Before each insert, every record's order and rideId are overwritten, so each stored row
     * points at the given ride whatever it held before.
     */
    public void assignAll(TanzanitDatabase db, int order, int ride) {
        for (Allocation allocation: this) {
            allocation.order = order;
            allocation.rideId = ride;
            allocation.insert(db);
        }
    }

    public Allocation findAllocation(int rideId, int groupId) {
        int index = findIndex(rideId, groupId);
        return (index >= 0 ? get(index) : null);
    }

    public void removeByGroup(int groupId) {
        for (int p = 0; p < size(); p++) {
            Allocation allocation = get(p);
            if (allocation.slotIndex == groupId) {
                remove(p);
                // Steps back after a removal because the next element shifts into index p; without
                // this, the second of two adjacent matches would be skipped.
                p--;
            }
        }
    }
}
