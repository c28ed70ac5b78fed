/*
 * Refund record linked to a payment id and an invoice, with amount, reason, note, dates and an
 * approval flag.
 */
package sk.alsato.tanzanit.records;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.dao2.RegisterContactValueDao;

public class Refund extends BaseRecord {

    public int id;
    public int paymentId;
    public int amount;
    public Date requestedDate;
    public Date approvedDate;
    public Invoice2 invoice;

    public String reason;
    public String note;
    public Date processedDate;
    public boolean approved;

    public boolean isValid() {
        return true;
    }

    /**
     * Opens a new RegisterContactValueDao on each call and returns the result of its insertRow.
     */
    public int insert(TanzanitDatabase dbAccess) {
        RegisterContactValueDao dao = new RegisterContactValueDao(dbAccess);
        return dao.insertRow(this);
    }
}
