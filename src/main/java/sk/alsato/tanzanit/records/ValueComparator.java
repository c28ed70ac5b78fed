/*
 * Orders Person values by notes, then last name, then first name, all through
 * StringUtils.compareIgnoreCase.
 */
package sk.alsato.tanzanit.records;

import java.util.Comparator;
import sk.alsato.tanzanit.util.StringUtils;

public class ValueComparator implements Comparator<Person> {

    private boolean ascending;

    public ValueComparator(boolean anAscending) {
        ascending = anAscending;
    }

    @Override
    public int compare(Person left, Person right) {
        int c;
        if (ascending) {
            c = StringUtils.compareIgnoreCase(left.notes, right.notes);
            if (c == 0) c = StringUtils.compareIgnoreCase(left.lastName, right.lastName);
            // Returns early once notes or last name decide, so first name is compared only on a
            // full tie.
            if (c != 0) return c;
            c = StringUtils.compareIgnoreCase(left.firstName, right.firstName);
        } else {
            // Descending reverses only notes; the name tie-breaks keep ascending order.
            c = StringUtils.compareIgnoreCase(right.notes, left.notes);
            if (c == 0) c = StringUtils.compareIgnoreCase(left.lastName, right.lastName);
            if (c != 0) return c;
            c = StringUtils.compareIgnoreCase(left.firstName, right.firstName);
        }
        return c;
    }
}
