/*
 * Holds one address row with its order link, kind, priority, location fields and timestamps. write
 * builds a CallTaraProductDao on the given database and returns its save result, and isPersistable
 * reports true for every entry.
 */
package sk.alsato.tanzanit.model2;

import java.util.Date;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.call.CallTaraProductDao;
import sk.alsato.tanzanit.f.base.BaseRecord;

public class AddressEntry extends BaseRecord {

    public int addressId;
    public Date createdAt;
    public Date updatedAt;
    public int kind;
    public Date deletedAt;
    public int priority;
    public String city;
    public String zip;
    public String street;
    public int orderId;

    @Override
    public int write(TanzanitDatabase db) {
        CallTaraProductDao dao = new CallTaraProductDao(db);
        return dao.save(this);
    }

    @Override
    public boolean isPersistable() {
        return true;
    }
}
