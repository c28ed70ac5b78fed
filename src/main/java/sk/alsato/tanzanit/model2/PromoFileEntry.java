/*
 * Stored file of a promo with its name, path, size, upload time and change times. write inserts it
 * through a new PromoFileDataDao and returns that result, and isPersistable is always true.
 */
package sk.alsato.tanzanit.model2;

import java.util.Date;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.call.PromoFileDataDao;
import sk.alsato.tanzanit.f.base.BaseRecord;

public class PromoFileEntry extends BaseRecord {

    public int promoFileId;
    public int promoId;
    public String fileName;
    public Date createdAt;
    public Date updatedAt;
    public int size;
    public Date uploadedAt;
    public String path;

    @Override
    public int write(TanzanitDatabase db) {
        PromoFileDataDao dao = new PromoFileDataDao(db);
        return dao.insertRecord(this);
    }

    @Override
    public boolean isPersistable() {
        return true;
    }
}
