package sk.alsato.tanzanit.f.questionnaires;

import sk.alsato.tanzanit.f.base.RecordList;

public class FormList extends RecordList<TaggedRecord> {

    /**
     * Vráti index záznamu ak sa dotazník nachá v zozname alebo -1
     * @param id hľadané id subjektu v zázname zoznamu
     * @return index záznamu alebo -1
     */
    public int indexOfId(int id) {
        // Matches the serverId of each record, not a local id; the first match wins.
        if (size() > 0) {
            for (int i = 0; i < size(); i++) {
                if (get(i).serverId == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Null when no record carries that serverId.
     */
    public TaggedRecord findById(int id) {
        int index = indexOfId(id);

        return (index >= 0)? get(index) : null;
    }
}
