package sk.alsato.tanzanit.records;

import java.util.Iterator;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;

public class InvoiceList extends RecordList<Invoice> {
    /**
     * Sets kind on every invoice to the given code and inserts each one separately.
     */
    public void insertAll(TanzanitDatabase db, final int code) {
        Iterator<Invoice> invoiceIterator = this.iterator();
        while (invoiceIterator.hasNext()) {
            final Invoice invoice = invoiceIterator.next();

            invoice.kind = code;
            invoice.insert(db);
        }
    }

}
