/*
 * Orders registrations by label, ignoring case. Descending order comes from swapping the arguments
 * rather than negating the result.
 */
package sk.alsato.tanzanit.records;

import java.util.Comparator;

import sk.alsato.tanzanit.util.StringUtils;

public class NameComparator2 implements Comparator<Registration> {

    private boolean ascending;

    public NameComparator2(boolean ascend) {
        ascending = ascend;
    }

    @Override
    public int compare(Registration A, Registration B) {
        if (ascending) {
            return StringUtils.compareIgnoreCase(A.label, B.label);
        } else {
            return StringUtils.compareIgnoreCase(B.label, A.label);
        }
    }

}
