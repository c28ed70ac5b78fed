/*
 * Shipment line for a call with name, count, address, note, delivery date and a position. write
 * inserts it through a new CallProductDao's insertRow, and isPersistable is always true.
 */
package sk.alsato.tanzanit.model2;

import java.util.Date;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.call.CallProductDao;
import sk.alsato.tanzanit.f.base.BaseRecord;

public class ShipmentEntry extends BaseRecord {

    public int callId;
    public String name;
    public Date createdAt;
    public Date updatedAt;
    public int lineId;
    public Date deliveryDate;
    public int count;
    public String address;
    public String note;
    public int position;

    @Override
    public int write(TanzanitDatabase db) {
        CallProductDao dao = new CallProductDao(db);
        return dao.insertRow(this);
    }

    @Override
    public boolean isPersistable() {
        return true;
    }

}
