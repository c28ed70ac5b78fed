package sk.alsato.tanzanit.model2;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;

public class InvoiceItemList extends RecordList<InvoiceItem> {

    /**
     * Returns the index of the first item matching both callId and lineId, or -1; later
     * duplicates are never found.
     */
    public int findIndex(int callId, int lineId) {
        if (size() > 0) {
            for (int i = 0, n = size(); i < n; i++) {
                InvoiceItem orderItem = get(i);
                if (orderItem.callId == callId && orderItem.lineId == lineId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Every item gets the same callId and is written; the ids returned by write are not kept.
     */
    public void updateCallId(TanzanitDatabase db, int callId) {
        for (InvoiceItem orderItem : this) {
            orderItem.callId = callId;
            orderItem.write(db);
        }
    }

    public InvoiceItem getAt(int index) {
        if (size() > index) {
            return get(index);
        }
        return null;
    }

    public void removeByKey(int callId, int lineId) {
        int index = findIndex(callId, lineId);
        if (index >= 0) {
            remove(index);
        }
    }
}
