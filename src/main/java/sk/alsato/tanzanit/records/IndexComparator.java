/*
 * Orders registrations by limit, then by label ignoring case.
 */
package sk.alsato.tanzanit.records;

import java.util.Comparator;

import sk.alsato.tanzanit.util.StringUtils;

public class IndexComparator implements Comparator<Registration> {

    private boolean ascending;

    public IndexComparator(boolean ascend) {
        ascending = ascend;
    }

    @Override
    public int compare(Registration A, Registration B) {
        int dif = 0;
        // Only the limit comparison flips with direction, while label ties stay ascending. With
        // descending order, limits 5 and 5 with labels b and a still put a before b.
        if (ascending) {
            dif = Integer.compare(A.limit, B.limit);
            if (dif != 0) {
                return dif;
            }
            dif = StringUtils.compareIgnoreCase(A.label, B.label);
            return dif;
        } else { // reverse
            dif = Integer.compare(B.limit, A.limit);
            if (dif != 0) {
                return dif;
            }
            dif = StringUtils.compareIgnoreCase(A.label, B.label);
            return dif;
        }
    }
}
