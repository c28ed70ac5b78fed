package sk.alsato.tanzanit.f.records;

import java.util.Comparator;

import sk.alsato.tanzanit.util.StringUtils;

public class PersonComparator implements Comparator<Person> {

    /**
     * Orders by last name only, ignoring case; first names do not break ties.
     */
    @Override
    public int compare(Person p1, Person p2) {
        return StringUtils.compareIgnoreCase(p1.lastName, p2.lastName);
    }
}
