/*
 * List of Ticket2 records whose access returns null at or past the end.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.RecordList;

public class SessionList extends RecordList<Ticket2> {

    public Ticket2 getOrNull(int index) {
        return (size() > index ? get(index) : null);
    }
}
