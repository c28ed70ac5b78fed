/*
 * Orders Person values by rating, then last name, then first name, with names compared ignoring
 * case.
 */
package sk.alsato.tanzanit.records;

import java.util.Comparator;
import sk.alsato.tanzanit.util.StringUtils;

public class MeasureComparator implements Comparator<Person> {

    private boolean ascending;

    public MeasureComparator(boolean anAscending) {
        ascending = anAscending;
    }

    @Override
    public int compare(Person left, Person right) {
        int c;
        if (ascending) {
            // Integer.compare avoids the overflow that subtracting two ratings could hit.
            c = Integer.compare(left.rating, right.rating);
            if (c == 0) c = StringUtils.compareIgnoreCase(left.lastName, right.lastName);
            if (c != 0) return c;
            c = StringUtils.compareIgnoreCase(left.firstName, right.firstName);
        } else {
            // Only rating is reversed for descending, and names still sort A to Z. Ratings 3 and 7
            // put 7 first, while equal ratings keep Adams before Brown.
            c = Integer.compare(right.rating, left.rating);
            if (c == 0) c = StringUtils.compareIgnoreCase(left.lastName, right.lastName);
            if (c != 0) return c;
            c = StringUtils.compareIgnoreCase(left.firstName, right.firstName);
        }
        return c;
    }
}
