/*
 * Contact row for an order with phone, name, email, web, kind, priority and timestamps. write
 * inserts it through a new PromoProductDao on the given database, and isPersistable is always
 * true.
 */
package sk.alsato.tanzanit.model2;

import java.util.Date;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.call.PromoProductDao;
import sk.alsato.tanzanit.f.base.BaseRecord;

public class ContactEntry extends BaseRecord {

    public int contactId;
    public int orderId;
    public Date createdAt;
    public Date updatedAt;
    public int kind;
    public Date deletedAt;
    public int priority;
    public String phone;
    public String name;
    public String email;
    public String web;

    @Override
    public int write(TanzanitDatabase db) {
        PromoProductDao dao = new PromoProductDao(db);
        return dao.insertValues(this);
    }

    @Override
    public boolean isPersistable() {
        return true;
    }

}
