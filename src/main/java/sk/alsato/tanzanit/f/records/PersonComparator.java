/*
 * Comparator that orders Person records by their name field alone, ignoring case, for use when
 * sorting lists.
 */
package sk.alsato.tanzanit.f.records;

import java.util.Comparator;

import sk.alsato.tanzanit.util.StringUtils;

public class PersonComparator implements Comparator<Person> {

    /**
     * Orders by name only, ignoring case.
     */
    @Override
    public int compare(Person p1, Person p2) {
        // StringUtils.compareIgnoreCase does the whole comparison, so null names are handled
        // however that helper handles them.
        return StringUtils.compareIgnoreCase(p1.name, p2.name);
    }
}
