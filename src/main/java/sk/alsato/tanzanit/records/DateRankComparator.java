/*
 * Orders Person values by last name, then first name, both ignoring case, in a direction fixed at
 * construction.
 */
package sk.alsato.tanzanit.records;

import java.util.Comparator;
import sk.alsato.tanzanit.util.StringUtils;

public class DateRankComparator implements Comparator<Person> {

    private boolean ascending;

    public DateRankComparator(boolean anAscending) {
        ascending = anAscending;
    }

    @Override
    public int compare(Person left, Person right) {
        int c = 0;
        // Descending swaps the arguments in both comparisons, so first names also reverse on a
        // last-name tie: Ann comes before Bob ascending, and Bob before Ann descending.
        if (ascending) {
            c = StringUtils.compareIgnoreCase(left.lastName, right.lastName);
            if (c == 0) c = StringUtils.compareIgnoreCase(left.firstName, right.firstName);
        } else {
            c = StringUtils.compareIgnoreCase(right.lastName, left.lastName);
            if (c == 0) c = StringUtils.compareIgnoreCase(right.firstName, left.firstName);
        }
        return c;
    }
}
