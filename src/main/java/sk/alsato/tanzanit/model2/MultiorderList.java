/*
 * List of CallMedia entries, each holding a callId, a mediaId and an Order in media. It hands out
 * the next multiorder id, finds entries by callId and mediaId, and relinks every entry to a new
 * callId through insertMedia.
 */
package sk.alsato.tanzanit.model2;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;
import sk.alsato.tanzanit.f.order.Order;
import sk.alsato.tanzanit.util.IdGenerator;

public class MultiorderList extends RecordList<CallMedia> {

    // While the stored counter is negative, the result goes below every negative multiorder id in the list
    public int nextOrderId() {
        // Example: a counter of -3 with multiorder ids -5 and -2 in the list gives -6, because
        // only -5 is at or below -3, and -2 is never at or below the lowered value.
        int retval = IdGenerator.nextId("ord_Order_MultiorderId");
        if (retval < 0 && size() > 0) {
            for (CallMedia cm : this) {
                Order ord = cm.media;
                // Entries without an Order are skipped.
                if (ord != null) {
                    if (ord.multiorderId < 0 && ord.multiorderId <= retval) {
                        retval = ord.multiorderId - 1;
                    }
                }
            }
        }
        return retval;
    }

    public int findIndex(int callId, int mediaId) {
        if (size() > 0) {
            for (int i = 0, n = size(); i < n; i++) {
                CallMedia cm = get(i);
                if (cm.callId == callId && cm.mediaId == mediaId) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void updateCallId(TanzanitDatabase db, int callId) {
        for (CallMedia orderItem : this) {
            // callId is set before insertMedia runs, so that call sees the new id on each entry.
            orderItem.callId = callId;
            orderItem.insertMedia(db);
        }
    }

    /**
     * Returns null when index is at or past size.
     */
    public CallMedia getAt(int index) {
        if (size() > index) {
            return get(index);
        }
        return null;
    }

    public CallMedia find(int callId, int mediaId) {
        int index = findIndex(callId, mediaId);
        if (index >= 0) {
            return get(index);
        }
        return null;
    }

    /**
     * Only the first match is removed, and nothing happens when the pair is absent.
     */
    public void removeByKey(int callId, int mediaId) {
        int index = findIndex(callId, mediaId);
        if (index >= 0) {
            remove(index);
        }
    }
}
