/*
 * List of TagRecord keyed by serverId. It finds the first record with a given serverId, removes
 * records that match the TagRecord entries of another list, and sets each record's selected flag
 * from a picked list. Both removal and marking compare by serverId only, not by object identity.
 */
package sk.alsato.tanzanit.model5;

import java.util.Iterator;

import sk.alsato.tanzanit.f.base.BaseList;
import sk.alsato.tanzanit.f.base.RecordList;

public class TagRecordList extends RecordList<TagRecord> {
    public int indexOfServerId(int serverId) {
        if (size() > 0) {
            for (int i = 0; i < size(); i++) {
                if (get(i).serverId == serverId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Each TagRecord in clist removes at most one record, the first with its serverId; for
     * example, own ids [5,7,5] with one 5 in clist leave [7,5]. Elements of other types in clist
     * are skipped.
     */
    public void removeAll(BaseList clist) {
        if (clist != null && size() > 0 && clist.size() > 0) {
            Iterator it = clist.iterator();
            while (it.hasNext()) {
                Object object = it.next();
                if (object instanceof TagRecord) {
                    int position = indexOfServerId(((TagRecord) object).serverId);
                    if (position >= 0) {
                        remove(position);
                    }
                }
            }
        }
    }

    /**
     * Marks the records whose serverId is also in picked (null marks none).
     */
    public void markSelected(RecordList picked) {
        for (TagRecord record : this) {
            // Cleared first so a mark from an earlier call does not survive when the record is
            // absent from picked.
            record.selected = false;
            if (picked == null) continue;
            for (Object object : picked) {
                if (object instanceof TagRecord && ((TagRecord) object).serverId == record.serverId) {
                    record.selected = true;
                    break;
                }
            }
        }
    }
}
