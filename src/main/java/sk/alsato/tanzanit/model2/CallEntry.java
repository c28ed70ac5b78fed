/*
 * Call record with its order link, dates, code, state and note, plus nested event and address
 * lists. write inserts it through a new CallTaraDao and returns that call's result, and
 * isPersistable always returns true.
 */
package sk.alsato.tanzanit.model2;

import java.util.Date;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.call.CallTaraDao;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.model3.EventList;

public class CallEntry extends BaseRecord {

    public int callId;
    public int orderId;
    public String name;
    public Date startDate;
    public Date endDate;
    public Date dueDate;
    public String code;
    public int state;
    public String note;
    public EventList events;
    public AddressList addresses;

    @Override
    public int write(TanzanitDatabase db) {
        CallTaraDao dao = new CallTaraDao(db);
        return dao.insertValues(this);
    }

    @Override
    public boolean isPersistable() {
        return true;
    }

}
