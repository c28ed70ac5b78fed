/*
 * Booking is a BaseRecord of public fields. Its insert builds a RegisterAddressDao on the given
 * database and hands itself over, and BookingList stamps kind on each booking before calling it.
 */
package sk.alsato.tanzanit.records;

import java.util.Date;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.dao2.RegisterAddressDao;
import sk.alsato.tanzanit.f.base.BaseRecord;

/**
 * Record saved through RegisterAddressDao. The value from insert is the one insertAddressRow
 * reports.
 */
public class Booking extends BaseRecord {
    public int code;
    public Date startDate;
    public Date endDate;
    public String title;
    public String note;
    public int kind;
    public Date createdDate;
    public boolean active;
    public Document contract;
    public int count;

    /**
     * A new DAO is created on every call, so nothing is cached between inserts.
     */
    public int insert(TanzanitDatabase db) {
        RegisterAddressDao dao = new RegisterAddressDao(db);
        int result = dao.insertAddressRow(this);
        return result;
    }

    public boolean isActive() {
        return true;
    }
}
