/*
 * Orders registrations by rate, then by label ignoring case.
 */
package sk.alsato.tanzanit.records;

import java.util.Comparator;

import sk.alsato.tanzanit.util.StringUtils;

public class PriceComparator implements Comparator<Registration> {

    private boolean ascending;

    public PriceComparator(boolean ascend) {
        ascending = ascend;
    }

    @Override
    public int compare(Registration A, Registration B) {
        int dif = 0;
        // Float.compare gives a total order, so NaN sorts after every rate and -0.0 before 0.0.
        // Only the rate step reverses, and ties keep labels ascending.
        if (ascending) {
            dif = Float.compare(A.rate, B.rate);
            if (dif != 0) {
                return dif;
            }
            dif = StringUtils.compareIgnoreCase(A.label, B.label);
            return dif;

        } else { // reverse
            dif = Float.compare(B.rate, A.rate);
            if (dif != 0) {
                return dif;
            }
            dif = StringUtils.compareIgnoreCase(A.label, B.label);
            return dif;
        }
    }
}
