/*
 * Payment record tied to an invoice, with method, reference, dates and a cancelled flag. Its year,
 * month and day are the search key that PaymentList2 uses.
 */
package sk.alsato.tanzanit.records;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.dao2.ContactValueDao;

public class Payment2 extends BaseRecord {

    public Invoice2 invoice;
    public String method;
    public Date paidDate;
    public String reference;
    public Date refundDate;
    public boolean cancelled;
    public Date dueDate;

    public int year;
    public int month;
    public int day;

    public boolean isValid() {
        return true;
    }

    /**
     * Delegates to ContactValueDao.insertAndGetId and returns its result.
     */
    public int insert(TanzanitDatabase dbAccess) {
        ContactValueDao dao = new ContactValueDao(dbAccess);
        return dao.insertAndGetId(this);
    }

}
