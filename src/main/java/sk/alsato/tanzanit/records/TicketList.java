/*
 * List of invoices keyed by number. It removes entries listed in another TicketList and marks
 * selection from a picked list.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.RecordList;

public class TicketList extends RecordList<Invoice2> {

    /**
     * Linear search that returns the first invoice whose number equals row, or -1.
     */
    public int findIndex(int row) {
        if (size() > 0) {
            Invoice2 item;
            for (int i = 0; i < size(); i++) {
                item = get(i);
                if (item.number == row) {
                    return i;
                }
            }
        }
        return -1;
    }

    // Odstráň ###################################################################################

    public void removeAll(TicketList eraser) {
        // Each invoice in eraser removes only the first entry with the same number, so duplicates
        // here need matching duplicates in eraser. A null eraser removes nothing.
        int index;
        if (eraser != null) {
            for (Invoice2 kill : eraser) {
                index = findIndex(kill.number);
                if (index >= 0) {
                    remove(index);
                }
            }
        }
    }


    /**
     * Marks the entries whose number is also in picked (null marks none).
     */
    public void markSelected(TicketList picked) {
        for (Invoice2 item : this) {
            item.selected = false;
            if (picked == null) continue;
            // Elements that are not Invoice2 are skipped, and matching compares numbers rather
            // than object identity.
            for (Object other : picked) {
                if (other instanceof Invoice2 && ((Invoice2) other).number == item.number) {
                    item.selected = true;
                    break;
                }
            }
        }
    }

}
