package sk.alsato.tanzanit.records;

import java.util.Iterator;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;

public class PaymentList extends RecordList<Payment> {
    /**
     * Writes the given code into count on each payment, then inserts each one.
     */
    public void insertAll(TanzanitDatabase db, int code) {
        Iterator<Payment> it = this.iterator();
        while (it.hasNext()) {
            Payment p = it.next();

            p.count = code;
            p.insert(db);
        }
    }
}
