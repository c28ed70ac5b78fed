package sk.alsato.tanzanit.model2;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;

public class QuantityList extends RecordList<QuantityEntry> {
    /**
     * An empty list gives 0; quantities 3 and 5 give 8.
     */
    public int totalQuantity() {
        int ret = 0;
        for (QuantityEntry entry : this) {
            ret += entry.quantity;
        }
        return ret;
    }

    public int findIndex(int callId, int siteId) {
        if (size() > 0) {
            for (int i = 0, n = size(); i < n; i++) {
                QuantityEntry mediaItem = get(i);
                if (mediaItem.callId == callId && mediaItem.siteId == siteId) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void updateCallId(TanzanitDatabase db, int callId) {
        for (QuantityEntry item : this) {
            item.callId = callId;
            item.write(db);
        }
    }

    public QuantityEntry find(int callId, int siteId) {
        int index = findIndex(callId, siteId);
        if (index >= 0) {
            return get(index);
        }
        return null;
    }

    /**
     * Adds onto the first entry with the same callId and siteId; otherwise it appends a new
     * entry with only those three fields set. Adding 3 and then 4 for one pair leaves a single
     * entry holding 7.
     */
    public void addQuantity(int callId, int siteId, int quantity) {
        QuantityEntry found = find(callId, siteId);
        if (found != null) {
            found.quantity += quantity;
        } else {
            QuantityEntry toAdd = new QuantityEntry();
            toAdd.callId = callId;
            toAdd.siteId = siteId;
            toAdd.quantity = quantity;
            add(toAdd);
        }
    }

    /**
     * Sets the seconds of one section (siteId) of a call (callId), adding the entry when the
     * call has none for that section yet.
     */
    public void updateDuration(int callId, int section, int seconds) {
        QuantityEntry found = find(callId, section);
        if (found != null) {
            found.quantity = seconds;
        } else {
            addQuantity(callId, section, seconds);
        }
    }
}
