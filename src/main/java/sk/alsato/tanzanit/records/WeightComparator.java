/*
 * Orders Person values by balance, then last name, then first name, with names compared ignoring
 * case.
 */
package sk.alsato.tanzanit.records;

import java.util.Comparator;
import sk.alsato.tanzanit.util.StringUtils;

public class WeightComparator implements Comparator<Person> {

    private boolean ascending;

    public WeightComparator(boolean anAscending) {
        ascending = anAscending;
    }

    @Override
    public int compare(Person left, Person right) {
        int c;
        if (ascending) {
            // Float.compare gives a total order: NaN sorts after every number and -0.0 before 0.0,
            // which less-than and greater-than alone would not give.
            c = Float.compare(left.balance, right.balance);
            if (c == 0) c = StringUtils.compareIgnoreCase(left.lastName, right.lastName);
            if (c != 0) return c;
            c = StringUtils.compareIgnoreCase(left.firstName, right.firstName);
        } else {
            // Descending reverses only balance; equal balances still sort names A to Z.
            c = Float.compare(right.balance, left.balance);
            if (c == 0) c = StringUtils.compareIgnoreCase(left.lastName, right.lastName);
            if (c != 0) return c;
            c = StringUtils.compareIgnoreCase(left.firstName, right.firstName);
        }
        return c;
    }
}
