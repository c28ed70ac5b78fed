package sk.alsato.tanzanit.model2;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;
import sk.alsato.tanzanit.util.IdGenerator;

public class PromoList extends RecordList<PromoEntry> {
    // While the stored counter is negative, the result goes below every negative file id in the list
    public int nextPromoFileId() {
        // Walks the files of every promo, skipping null or empty lists, and compares each file's
        // promoId. Example: a counter of -1 with file promoIds -3 and -1 gives -4.
        int retval = IdGenerator.nextId("call_PromoFileData");
        if (retval < 0 && size() > 0) {
            for (PromoEntry orderItem: this) {
                if (orderItem.files != null && orderItem.files.size() > 0) {
                    for (PromoFileEntry atachment : orderItem.files) {
                        if (atachment.promoId < 0 && atachment.promoId <= retval) {
                            retval = atachment.promoId - 1;
                        }
                    }
                }
            }
        }
        return retval;
    }

    // While the stored counter is negative, the result goes below every such promo id in the list
    public int nextPromoId() {
        int retval = IdGenerator.nextId("call_Promo");
        // No sign check is needed: with retval negative, only negative promoIds can satisfy the
        // comparison.
        if (retval < 0 && size() > 0) {
            for (PromoEntry pe : this) {
                if (pe.promoId <= retval) {
                    retval = pe.promoId - 1;
                }
            }
        }
        return retval;
    }


    /**
     * The first parameter is matched against callId and the second against promoId; the result is
     * -1 when nothing matches.
     */
    public int findIndex(int callId, int promoId) {
        if (size() > 0) {
            for (int i = 0, n = size(); i < n; i++) {
                PromoEntry orderItem = get(i);
                if (orderItem.promoId == promoId && orderItem.callId == callId) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void updateCallId(TanzanitDatabase db, int callId) {
        for (PromoEntry item : this) {
            item.callId = callId;
            item.write(db);
        }
    }

    public PromoEntry find(int callId, int promoId) {
        int index = findIndex(callId, promoId);
        if (index >= 0) {
            return get(index);
        }
        return null;
    }

    public void removeByKey(int callId, int promoId) {
        int index = findIndex(callId, promoId);
        if (index >= 0) {
            remove(index);
        }
    }
}
