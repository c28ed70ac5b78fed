package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.RecordList;

/**
 * Typed list of Visit records with no lookup helpers.
 */
public class VisitList extends RecordList <Visit>
{

    /**
     * Marks the entries whose type is also in picked (null marks none).
     */
    public void markSelected(VisitList picked) {
        for (Visit item : this) {
            item.selected = false;
            if (picked == null) continue;
            for (Object other : picked) {
                if (other instanceof Visit && ((Visit) other).type == item.type) {
                    item.selected = true;
                    break;
                }
            }
        }
    }

}
