/*
 * Invoice line for a call with amount, currency, VAT code and rate, description, due date and
 * timestamps. write inserts it through a new CallStockProductDao and returns that result, and
 * isPersistable is always true.
 */
package sk.alsato.tanzanit.model2;

import java.util.Date;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.call.CallStockProductDao;
import sk.alsato.tanzanit.f.base.BaseRecord;

public class InvoiceItem extends BaseRecord {

    public int callId;
    public double amount;
    public Date createdAt;
    public Date updatedAt;
    public int lineId;
    public Date dueDate;
    public String currency;
    public int vatCode;
    public String description;
    public double vatRate;

    @Override
    public int write(TanzanitDatabase db) {
        CallStockProductDao dao = new CallStockProductDao(db);
        return dao.insertValues(this);
    }

    @Override
    public boolean isPersistable() {
        return true;
    }
}
