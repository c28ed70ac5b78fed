/*
 * Links an Invoice document to a product and site, with a validity date and timestamps. write
 * stores it through a new CallPersonDao's insertRow and returns that result, and isPersistable is
 * always true.
 */
package sk.alsato.tanzanit.model2;

import java.util.Date;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.call.CallPersonDao;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.model.invoice.Invoice;

public class DocumentEntry extends BaseRecord {

    public int productId;
    public Invoice document;
    public Date createdAt;
    public Date updatedAt;
    public int siteId;
    public Date validUntil;

    @Override
    public int write(TanzanitDatabase db) {
        CallPersonDao dao = new CallPersonDao(db);
        return dao.insertRow(this);
    }

    @Override
    public boolean isPersistable() {
        return true;
    }

}
