/*
 * List of ShipmentEntry rows. It gives the next position, finds a row by callId and lineId, and
 * rewrites callId across all rows.
 */
package sk.alsato.tanzanit.model2;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;

public class ShipmentList extends RecordList<ShipmentEntry> {

    /**
     * Only the last entry is read, not the highest position. A last position of 4 gives 5, and an
     * empty list gives 1.
     */
    public int getPositionAfterLast() {
        if (size() > 0) {
            ShipmentEntry lastEntry = get(size() - 1);
            return lastEntry.position + 1;
        }
        return 1;
    }

    public int findIndex(int callId, int lineId) {
        if (size() > 0) {
            for (int i = 0, n = size(); i < n; i++) {
                ShipmentEntry orderItem = get(i);
                if (orderItem.callId == callId && orderItem.lineId == lineId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The callId is replaced before each write, so every stored row carries the new id.
     */
    public void updateCallId(TanzanitDatabase db, int callId) {
        for (ShipmentEntry orderItem : this) {
            orderItem.callId = callId;
            orderItem.write(db);
        }
    }

}
