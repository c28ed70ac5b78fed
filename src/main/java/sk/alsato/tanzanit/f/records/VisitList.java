package sk.alsato.tanzanit.f.records;

import sk.alsato.tanzanit.f.base.RecordList;

public class VisitList extends RecordList<Visit> {

    /**
     * Vráti index záznamu ak sa návšteva nachá v Liste alebo -1
     * @param id hľadané id
     * @return index záznamu alebo -1
     */
    public int indexOfId(int id) {
        // Linear scan that returns the first match, so a later record with a repeated id is never
        // found.
        if (size() > 0) {
            for (int i = 0; i < size(); i++) {
                if (get(i).id == id) {
                    return i;
                }
            }
        }
        return -1;
    }


    /**
     * Odstráni z tohto zoznamu záznamy so zhodným ID s parametrom
     * @param list záznamy, ktoré sa majú odstrániť z tohto zoznamu
     */
    public void removeAllIn(VisitList list) {

        // One removal per entry of list, so duplicate ids here are removed only as often as they
        // appear there.
        for (Visit visit : list) {
            int i = indexOfId(visit.id);
            if (i >= 0) {
                remove(i);
            }
        }

    }

    /**
     * Marks the entries whose brandId is also in picked (null marks none).
     */
    public void markSelected(VisitList picked) {
        for (Visit item : this) {
            item.selected = false;
            if (picked != null)
                for (Visit other : picked)
                    if (other.brandId == item.brandId)
                        item.selected = true;
        }
    }
}
