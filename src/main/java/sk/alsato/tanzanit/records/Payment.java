/*
 * Payment record whose insert hands itself to a ChainRegisterDao built for that call and returns
 * insertRow's result. isActive always returns true.
 */
package sk.alsato.tanzanit.records;

import java.util.Date;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.dao2.ChainRegisterDao;
import sk.alsato.tanzanit.f.base.BaseRecord;

public class Payment extends BaseRecord {
    public Date paidDate;
    public Date refundDate;
    public String reference;
    public Date dueDate;
    public int kind;
    public int count;

    public boolean isActive() {
        return true;
    }

    public int insert(TanzanitDatabase db) {
        ChainRegisterDao dao = new ChainRegisterDao(db);
        int result = dao.insertRow(this);
        return result;
    }
}
