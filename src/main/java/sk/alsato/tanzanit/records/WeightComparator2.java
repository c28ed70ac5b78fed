/*
 * Orders registrations by token text, then by label, both ignoring case.
 */
package sk.alsato.tanzanit.records;

import java.util.Comparator;

import sk.alsato.tanzanit.util.StringUtils;

public class WeightComparator2 implements Comparator<Registration> {

    private boolean ascending;

    public WeightComparator2(boolean ascend) {
        ascending = ascend;
    }

    @Override
    public int compare(Registration A, Registration B) {
        int dif;
        // Only the token step reverses in descending mode, and a token tie keeps labels ascending.
        // Tokens x and x with labels b and a put a first in both directions.
        if (ascending) {
            dif = StringUtils.compareIgnoreCase(A.token, B.token);
            if (dif != 0) {
                return dif;
            }
            dif = StringUtils.compareIgnoreCase(A.label, B.label);
            return dif;
        } else { // reverse
            dif = StringUtils.compareIgnoreCase(B.token, A.token);
            if (dif != 0) {
                return dif;
            }
            dif = StringUtils.compareIgnoreCase(A.label, B.label);
            return dif;
        }
    }

}
