/*
 * RecordList of Ticket entries. indexOfRoom returns the position of the first ticket whose number
 * equals record, or -1 when none does.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.RecordList;

public class RoomList extends RecordList<Ticket> {

    public int indexOfRoom(int record) {
        int result = -1;
        if (this.size() > 0) {
            for (int i = 0; i < this.size(); i++) {
                Ticket l = get(i);
                if (l.number == record) {
                    return i;
                }
            }
        }
        return result;
    }
}
