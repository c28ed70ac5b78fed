/*
 * Trip record written through a PersonBankAccountDao created for each insert; isActive always
 * returns true.
 */
package sk.alsato.tanzanit.records;

import java.util.Date;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.dao2.PersonBankAccountDao;
import sk.alsato.tanzanit.f.base.BaseRecord;

/**
 * Record saved through PersonBankAccountDao. The value from insert is whatever insertValues reports.
 */
public class Trip extends BaseRecord {
    public Date startDate;
    public Date endDate;
    public String title;
    public String note;
    public int kind;
    public Date createdDate;
    public Contact items;
    public int count;
    public int code;

    /**
     * No field is checked before the write, and a new DAO is built on every call.
     */
    public int insert(TanzanitDatabase db) {
        PersonBankAccountDao dao = new PersonBankAccountDao(db);
        int result = dao.insertValues(this);
        return result;
    }

    public boolean isActive() {
        return true;
    }
}
