/*
 * Orders Person values by document total, then last name, first name, document city and document
 * number, with strings compared ignoring case. Each key is consulted only while all earlier keys
 * tie.
 */
package sk.alsato.tanzanit.records;

import java.util.Comparator;
import sk.alsato.tanzanit.util.StringUtils;

public class TripComparator implements Comparator<Person> {

    private boolean ascending = true;

    public TripComparator() {
    }

    @Override
    public int compare(Person left, Person right) {
        int comparison = 0;
        if (this.ascending) {
            // Reads left.document and right.document without a null check, so a Person without a
            // document throws NullPointerException.
            if (left.document.total < right.document.total) comparison = -1;
            else if (left.document.total > right.document.total) comparison = 1;
            if (comparison == 0) {
                comparison = StringUtils.compareIgnoreCase(left.lastName, right.lastName);

            }
            if (comparison == 0) {
                comparison = StringUtils.compareIgnoreCase(left.firstName, right.firstName);
            }
            if (comparison == 0) {
                comparison = StringUtils.compareIgnoreCase(left.document.city, right.document.city);
            }
            if (comparison == 0) {
                comparison = StringUtils.compareIgnoreCase(left.document.number, right.document.number);
            }
        } else if (!this.ascending) {
            // Descending flips only the total test, while the string keys stay A to Z. Totals 10
            // and 20 put 20 first, but equal totals with last names Adams and Brown still put
            // Adams first.
            if (right.document.total < left.document.total) comparison = -1;
            else if (right.document.total > left.document.total) comparison = 1;
            if (comparison == 0) {
                comparison = StringUtils.compareIgnoreCase(left.lastName, right.lastName);
            }
            if (comparison == 0) {
                comparison = StringUtils.compareIgnoreCase(left.firstName, right.firstName);
            }
            if (comparison == 0) {
                comparison = StringUtils.compareIgnoreCase(left.document.city, right.document.city);
            }
            if (comparison == 0) {
                comparison = StringUtils.compareIgnoreCase(left.document.number, right.document.number);
            }
        }
        return comparison;
    }
}
