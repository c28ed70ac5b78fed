/*
 * RecordList of Person entries keyed by personId. indexOfPerson scans for the first match, and
 * findPerson, removePerson and removeAll build on it. getPerson instead reads by position, and
 * markSelected flags the entries that also appear in another list.
 */
package sk.alsato.tanzanit.records;

import java.util.Iterator;
import sk.alsato.tanzanit.f.base.RecordList;

public class PersonList extends RecordList<Person> {

    public int indexOfPerson(int record) {
        int result = -1;
        if (this.size() > 0) {
            for (int i = 0; i < this.size(); i++) {
                Person l = get(i);
                if (l.personId == record) {
                    return i;
                }
            }
        }
        return result;
    }

    /**
     * Treats record as a list position, not a personId; returns null when it is at or past the
     * end.
     */
    public Person getPerson(int record) {
        Person person = null;
        if (this.size() > record) {
            person = get(record);
        }
        return person;
    }

    /**
     * Returns null when no entry has that personId.
     */
    public Person findPerson(int record) {
        Person p = null;
        int index = indexOfPerson(record);
        if (index >= 0) {
            p = get(index);
        }
        return p;
    }


    /**
     * Removes at most one entry per person in persons, the first with that personId; a null
     * argument does nothing.
     */
    public void removeAll(PersonList persons) {
        if (persons != null) {
            Iterator<Person> it = persons.iterator();
            while (it.hasNext()) {
                Person p = it.next();
                int index = indexOfPerson(p.personId);
                if (index >= 0) remove(index);
            }
        }
    }

    /**
     * A personId that is not present leaves the list unchanged.
     */
    public void removePerson(int personId) {
        if (this.size() > 0) {
            int index = indexOfPerson(personId);
            if (index >= 0) {
                remove(index);
            }
        }
    }

    /**
     * Marks the entries whose personId is also in picked (null marks none).
     */
    public void markSelected(PersonList picked) {
        for (Person item : this) {
            // Reset before the search so selections from an earlier call are dropped.
            item.selected = false;
            if (picked == null) continue;
            for (Object other : picked) {
                if (other instanceof Person && ((Person) other).personId == item.personId) {
                    item.selected = true;
                    break;
                }
            }
        }
    }

}
