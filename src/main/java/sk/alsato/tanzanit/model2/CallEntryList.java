/*
 * List of CallEntry rows looked up by the pair callId and orderId. findIndex does the scan, and
 * find and removeByKey build on it, so all three see only the first match.
 */
package sk.alsato.tanzanit.model2;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;

public class CallEntryList extends RecordList<CallEntry> {

    public int findIndex(int callId, int orderId) {
        if (size() > 0) {
            for (int i = 0, n = size(); i < n; i++) {
                CallEntry orderItem = get(i);
                if (orderItem.callId == callId && orderItem.orderId == orderId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Every entry gets relid as its callId and is written in list order, and the write results are
     * not kept.
     */
    public void updateCallId(TanzanitDatabase db, int relid) {
        for (CallEntry item : this) {
            item.callId = relid;
            item.write(db);
        }
    }

    public CallEntry find(int callId, int orderId) {
        int index = findIndex(callId, orderId);
        if (index >= 0) {
            return get(index);
        }
        return null;
    }

    /**
     * Nothing happens when the pair is absent.
     */
    public void removeByKey(int callId, int orderId) {
        int index = findIndex(callId, orderId);
        if (index >= 0) {
            remove(index);
        }
    }
}
