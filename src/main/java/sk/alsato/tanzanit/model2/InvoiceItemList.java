package sk.alsato.tanzanit.model2;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;

public class InvoiceItemList extends RecordList<InvoiceItem> {

    /**
     * Returns the index of the first item matching both orderId and lineId, or -1; later
     * duplicates are never found.
     */
    public int findIndex(int orderId, int lineId) {
        if (size() > 0) {
            for (int i = 0, n = size(); i < n; i++) {
                InvoiceItem orderItem = get(i);
                if (orderItem.orderId == orderId && orderItem.lineId == lineId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Every item gets the same orderId and is written; the ids returned by write are not kept.
     */
    public void updateOrderId(TanzanitDatabase db, int orderId) {
        for (InvoiceItem orderItem : this) {
            orderItem.orderId = orderId;
            orderItem.write(db);
        }
    }

    public InvoiceItem getAt(int index) {
        if (size() > index) {
            return get(index);
        }
        return null;
    }

    public void removeByKey(int orderId, int lineId) {
        int index = findIndex(orderId, lineId);
        if (index >= 0) {
            remove(index);
        }
    }
}
