/*
 * RecordList of Registration entries looked up by stage. indexOfItem scans for the first entry
 * with a given stage, and getItem, removeItem and removeAll build on it, while markSelected
 * matches on id instead.
 */
package sk.alsato.tanzanit.records;

import java.util.Iterator;
import sk.alsato.tanzanit.f.base.RecordList;

public class ItemList extends RecordList<Registration> {

    public int indexOfItem(int record) {
        int result = -1;
        if (this.size() > 0) {
            for (int i = 0; i < this.size(); i++) {
                Registration l = get(i);
                if (l.stage == record)
                    return i;
            }
        }
        return result;
    }

    public Registration getItem(int record) {
        Registration item = null;
        int index = indexOfItem(record);
        if (index >= 0) {
            item = get(index);
        }
        return item;
    }

    /**
     * For each entry of items, removes at most one entry here, the first with the same stage; a
     * null argument does nothing.
     */
    public void removeAll(ItemList items) {
        if (items != null) {
            Iterator<Registration> it = items.iterator();
            while (it.hasNext()) {
                Registration p = it.next();
                int index = indexOfItem(p.stage);
                if (index >= 0) remove(index);
            }
        }
    }

    /**
     * A stage that is not present leaves the list unchanged.
     */
    public void removeItem(int stage) {
        if (this.size() > 0) {
            int index = indexOfItem(stage);
            if (index >= 0) remove(index);
        }
    }


    /**
     * Marks the entries whose id is also in picked (null marks none).
     */
    public void markSelected(ItemList picked) {
        for (Registration item : this) {
            // Cleared before the search so that marks from an earlier call do not linger.
            item.selected = false;
            if (picked == null) continue;
            // Iterates as Object and checks the type before casting, matching on id rather than
            // stage.
            for (Object other : picked) {
                if (other instanceof Registration && ((Registration) other).id == item.id) {
                    item.selected = true;
                    break;
                }
            }
        }
    }

}
