package sk.alsato.tanzanit.records;

import java.util.Iterator;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;

public class TripList extends RecordList<Trip> {

    /**
     * Sets kind to the given code on each trip and inserts them one by one.
     */
    public void insertAll(TanzanitDatabase db, final int code) {
        Iterator<Trip> itemIterator = this.iterator();
        while (itemIterator.hasNext()) {
            final Trip invoice = itemIterator.next();

            invoice.kind = code;
            invoice.insert(db);
        }
    }
}
