/*
 * List of bookings looked up by calendar date plus the priority of the booked slot, and inserted
 * in bulk under one owner id.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;

public class BookingList2 extends RecordList<Booking2> {

    /**
     * Linear scan that returns the first booking whose day, month and year match and whose slot
     * has the given priority. A booking with no slot never matches, and an empty list gives -1.
     */
    public int findIndex(int year, int month, int day, int priority) {
        if (size() > 0) {
            Booking2 item;

            for (int i = 0; i < size(); i++) {
                item = get(i);
                if (item.year == year && item.month == month && item.day == day) {
                    if ((item.slot != null) && (item.slot.priority == priority)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Stamps ownerId on each booking, then calls its insert, in list order. The per-item results
     * are discarded.
     */
    public void insertAll(TanzanitDatabase dbAccess, int ownerId) {
        for (Booking2 slot : this) {
            slot.year = ownerId;
            slot.insert(dbAccess);
        }
    }

    public Booking2 find(int year, int month, int day, int priority) {
        int index = findIndex(year, month, day, priority);
        return (index >= 0 ? get(index) : null);
    }
}
