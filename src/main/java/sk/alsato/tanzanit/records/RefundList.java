/*
 * List of refunds matched on id, paymentId and amount and bulk-inserted under one owner id. It
 * also generates ids that avoid the negative values already held.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;
import sk.alsato.tanzanit.util.IdGenerator;

public class RefundList extends RecordList<Refund> {

    /**
     * Returns the first refund whose id, paymentId and amount equal owner, kind and amp, or -1.
     */
    public int findIndex(int owner, int kind, int amp) {
        if (size() > 0) {
            Refund item;
            for (int i = 0; i < size(); i++) {
                item = get(i);
                if ((item.id == owner) && (item.paymentId == kind) && (item.amount == amp)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Pushes a negative generator id below each amount at or under it. Example: -2 with amounts -2
     * and -5 goes to -3, then ends at -6.
     */
    public int nextFreeId() {
        int newId = IdGenerator.nextId("reg_ContactValue");
        if (newId < 0) { // keep a negative id below every negative id already in the list
            int next;
            for (Refund existing : this) {
                next = existing.amount;
                if ((next < 0) && (next <= newId)) {
                    newId = next - 1;
                }
            }
        }
        return newId;
    }

    /**
     * Stamps ownerId on each refund, then inserts it, in list order.
     */
    public void insertAll(TanzanitDatabase dbAccess, int ownerId) {
        for (Refund refund : this) {
            refund.id = ownerId;
            refund.insert(dbAccess);
        }
    }

    public Refund find(int row, int col, int index) {
        int key = findIndex(row, col, index);
        return (key >= 0 ? get(key) : null);
    }



}
