package sk.alsato.tanzanit.f.records;

import java.util.ArrayList;

import sk.alsato.tanzanit.f.base.BaseList;
import sk.alsato.tanzanit.f.base.RecordList;

public class PersonList extends RecordList<Person> {

    /**
     * The argument must be a non-null PersonList; any other BaseList fails the cast with
     * ClassCastException.
     */
    public static ArrayList<Integer> idsOf(BaseList list) {
        ArrayList<Integer> result = new ArrayList<>();

        if (list.size() > 0) {
            for (Person person : (PersonList)list) {
                result.add(person.id);
            }
        }
        return result;
    }

    /**
     * Vráti index záznamu ak sa pacient nachá v PersonList alebo -1
     * @param id hľadané id
     * @return index záznamu alebo -1
     */
    public int indexOfId(int id) {
        // Linear scan that returns the first match, so a later person with a repeated id is never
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
     * Returns null instead of throwing when no person has the id.
     */
    public Person findById(int id) {
        int index = indexOfId(id);

        return (index >= 0)? get(index) : null;
    }

    public ArrayList<Integer> getIds() {
        ArrayList<Integer> result = new ArrayList<>();
        if (size() > 0) {
            for (Person p : this) {
                result.add(p.id);
            }
        }
        return result;
    }

    /**
     * Removes only the first person with the id and does nothing when none matches.
     */
    public void removeById(int id) {
        int i = indexOfId(id);
        if (i >= 0) {
            remove(i);
        }
    }

    /**
     * Odstráni z tohto zoznamu záznamy so zhodným ID s parametrom
     * @param list záznamy, ktoré sa majú odstrániť z tohto zoznamu
     */
    public void removeAllIn(PersonList list) {

        // One removal per entry of list, so duplicate ids here are removed only as often as they
        // appear there.
        for (Person person : list) {
            int i = indexOfId(person.id);
            if (i >= 0) {
                remove(i);
            }
        }
    }

    /**
     * Marks the entries whose id is also in picked (null marks none).
     */
    public void markSelected(PersonList picked) {
        for (Person item : this) {
            item.selected = picked != null && picked.indexOfId(item.id) >= 0;
        }
    }
}
