/*
 * RecordList of Task entries keyed here by personKey and typeCode. guestIds and getIds gather
 * typeCodes, indexOfGuest and findGuest look up one entry, and insertAll stamps personKey on each
 * Task before inserting it.
 */
package sk.alsato.tanzanit.records;

import java.util.ArrayList;
import java.util.Iterator;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;

public class GuestList extends RecordList<Task> {

    public ArrayList<Integer> guestIds() {
        // Stays null for an empty list, so callers receive null rather than an empty list and must
        // check for it.
        ArrayList codes = null;
        if (size() > 0) {
            codes = new ArrayList();
            Iterator<Task> it = this.iterator();
            while (it.hasNext()) {
                Task l = it.next();
                codes.add(l.typeCode);
            }
        }
        return codes;
    }

    /**
     * Returns the first position matching both personKey and typeCode, or -1 when none does.
     */
    public int indexOfGuest(int record, int code) {
        int result = -1;
        if (this.size() > 0) {
            for (int i = 0; i < this.size(); i++) {
                Task l = get(i);
                if (l.personKey == record
                        && l.typeCode == code) {
                    return i;
                }
            }
        }
        return result;
    }

    /**
     * Overwrites personKey on every task with code before inserting it; insert results are
     * dropped.
     */
    public void insertAll(TanzanitDatabase db, int code) {
        Iterator<Task> lotIterator = this.iterator();
        while (lotIterator.hasNext()) {
            Task lot = lotIterator.next();

            lot.personKey = code;
            lot.insert(db);
        }
    }

    /**
     * Returns null when no entry matches.
     */
    public Task findGuest(int record, int code) {
        Task lot = null;
        int index = indexOfGuest(record, code);
        if (index >= 0)
            lot = get(index);
        return lot;
    }


    /**
     * The typeCode of every entry, as guestIds gives them.
     */
    public ArrayList<Integer> getIds() {
        return guestIds();
    }

}
