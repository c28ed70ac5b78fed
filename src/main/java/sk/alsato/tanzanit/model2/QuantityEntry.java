/*
 * Quantity for one call and site, with a validity date and timestamps. write saves it through a
 * new CallSectionDao and returns the save result, and isPersistable is always true.
 */
package sk.alsato.tanzanit.model2;

import java.util.Date;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.call.CallSectionDao;
import sk.alsato.tanzanit.f.base.BaseRecord;

public class QuantityEntry extends BaseRecord {

    public int callId;
    public Date createdAt;
    public Date updatedAt;
    public int siteId;
    public int quantity;
    public Date validUntil;


    @Override
    public int write(TanzanitDatabase db) {
        CallSectionDao dao = new CallSectionDao(db);
        return dao.save(this);
    }

    @Override
    public boolean isPersistable() {
        return true;
    }

}
