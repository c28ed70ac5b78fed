/*
 * List of PromoFileEntry rows. updatePromoId stores the given value in the promoFileId of every
 * row and then writes each row.
 */
package sk.alsato.tanzanit.model2;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;

public class PromoFileList extends RecordList<PromoFileEntry> {
    public void updatePromoId(TanzanitDatabase db, int promoId) {
        for (PromoFileEntry item : this) {
            item.promoFileId = promoId;
            item.write(db);
        }
    }
}
