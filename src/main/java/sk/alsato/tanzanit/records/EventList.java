/*
 * RecordList of Event2 whose indexOfEvent scans for the first event matching both kind and code.
 * It returns -1 when nothing matches or the list is empty.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.RecordList;

public class EventList extends RecordList<Event2> {
    public int indexOfEvent(int kind, int code) {
        int result = -1;
        if (this.size() > 0) {
            for (int i = 0; i < this.size(); i++) {
                Event2 e = get(i);
                if (e.kind == kind && e.code == code) {
                    return i;
                }
            }
        }
        return result;
    }

}
