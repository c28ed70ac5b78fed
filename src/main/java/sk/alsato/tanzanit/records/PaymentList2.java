/*
 * List of payments searched by three int keys and bulk-inserted under one owner id. It also hands
 * out ids that avoid the negative values already held.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;
import sk.alsato.tanzanit.util.IdGenerator;

public class PaymentList2 extends RecordList<Payment2> {

    /**
     * Returns the first payment whose year, month and day equal row, col and index, or -1.
     */
    public int findIndex(int row, int col, int index) {
        if (size() > 0) {
            Payment2 item;
            for (int i = 0; i < size(); i++) {
                item = get(i);
                if ((item.year == row) && (item.month == col) && (item.day == index)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Takes the next generator id, and if it is negative, walks the list pushing it below each day
     * value that is at or under it. Example: generator -3 with days -3 and -7 goes to -4, then -8.
     */
    public int nextFreeId() {
        int newId = IdGenerator.nextId("reg_ContactValue");
        if (newId < 0) { // keep a negative id below every negative id already in the list
            int next;
            for (Payment2 existing : this) {
                next = existing.day;
                if ((next < 0) && (next <= newId)) {
                    newId = next - 1;
                }
            }
        }
        return newId;
    }

    /**
     * Stamps ownerId on each payment and inserts it in list order, without collecting the returned
     * ids.
     */
    public void insertAll(TanzanitDatabase dbAccess, int ownerId) {
        for (Payment2 payment : this) {
            payment.year = ownerId;
            payment.insert(dbAccess);
        }
    }

    public Payment2 find(int year, int month, int day) {
        int index = findIndex(year, month, day);
        return (index >= 0 ? get(index) : null);
    }

}
