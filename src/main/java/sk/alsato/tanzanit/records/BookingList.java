/*
 * Keeps Booking records in a RecordList and adds lookup by kind, count and code, negative ids for
 * unsaved entries, and bulk insert. findBooking relies on indexOfBooking, and insertAll overwrites
 * kind before each entry's own insert.
 */
package sk.alsato.tanzanit.records;

import java.util.Iterator;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;
import sk.alsato.tanzanit.util.IdGenerator;

public class BookingList extends RecordList<Booking> {

    // Unsaved addresses get negative ids; keep below those already used in this list
    public int nextAddressId() {
        // A non-negative id from IdGenerator is returned unchanged; only a negative one is pushed
        // below the list's codes. Example: the generator gives -1 and the codes are -1 then -3, so
        // the result becomes -2 and then -4.
        int code = IdGenerator.nextId("reg_Address");
        if (code < 0) {
            for (Booking v : this) {
                if (v.code < 0 && v.code <= code) code = v.code - 1;
            }
        }
        return code;
    }

    /**
     * Linear scan that returns the first position matching all three fields, or -1; later
     * duplicates are never reached.
     */
    public int indexOfBooking(int kind, int count, int record) {
        int result = -1;
        if (this.size() > 0) {
            for (int i = 0; i < this.size(); i++) {
                Booking l = get(i);
                if (l.kind == kind && l.count == count
                        && l.code == record) {
                    return i;
                }
            }
        }
        return result;
    }

    /**
     * Earlier entries keep the new kind even if a later insert throws, and insert results are not
     * collected.
     */
    public void insertAll(TanzanitDatabase db, int code) {
        Iterator<Booking> addrIterator = this.iterator();
        while (addrIterator.hasNext()) {
            Booking addr = addrIterator.next();

            addr.kind = code;
            addr.insert(db);
        }
    }

    public Booking findBooking(int kind, int count, int record) {
        Booking addr = null;
        int index = indexOfBooking(kind, count, record);
        if (index >= 0)
            addr = get(index);
        return addr;
    }
}
