/*
 * Invoice record whose insert writes itself through a RegisterBankAccountTable created for that
 * call and returns whatever insertValues reports. isActive always returns true.
 */
package sk.alsato.tanzanit.records;

import java.util.Date;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.dao2.RegisterBankAccountTable;
import sk.alsato.tanzanit.f.base.BaseRecord;

public class Invoice extends BaseRecord {
    public Date startDate;
    public Date endDate;
    public String title;
    public String note;
    public int kind;
    public Date createdDate;
    public Contact items;
    public int count;
    public int code;

    public int insert(TanzanitDatabase db) {
        RegisterBankAccountTable dao = new RegisterBankAccountTable(db);
        int result = dao.insertValues(this);
        return result;
    }

    public boolean isActive() {
        return true;
    }
}
