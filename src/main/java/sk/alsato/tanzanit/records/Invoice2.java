/*
 * Invoice record with number, status, reference, dates and a selection flag. insert and update
 * each open a new ContactValueDao2 on the given database and return its result.
 */
package sk.alsato.tanzanit.records;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.dao2.ContactValueDao2;

public class Invoice2 extends BaseRecord {

    public int number;
    public int status;
    public String reference;
    public int lineCount;
    public String note;

    public Date issued;
    public Date paidDate;
    public Date due;
    /**
     * Set by TicketList.markSelected when an invoice's number also appears in a picked list.
     */
    public boolean selected;

    public boolean isValid() {
        return true;
    }

    public int insert(TanzanitDatabase dbAccess) {
        ContactValueDao2 dao = new ContactValueDao2(dbAccess);
        return dao.insertRow(this);
    }

    public int update(TanzanitDatabase dbAccess) {
        ContactValueDao2 dao = new ContactValueDao2(dbAccess);
        return dao.updateRow(this);
    }
}
