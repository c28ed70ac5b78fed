/*
 * Orders registrations by contract total, then by label, city and number, with all text ignoring
 * case. Every registration compared needs a non-null contract, because each call reads it.
 */
package sk.alsato.tanzanit.records;

import java.util.Comparator;

import sk.alsato.tanzanit.util.StringUtils;

public class ScoreComparator implements Comparator<Registration> {

    private boolean ascending = true;

    @Override
    public int compare(Registration A, Registration B) {
        int dif = 0;
        // The less-than and greater-than tests map the totals to -1, 0 or 1. A tie then falls
        // through the text keys in turn.
        if (ascending) {
            if (A.contract.total < B.contract.total) {
                dif = -1;
            } else if (A.contract.total > B.contract.total) {
                dif = 1;
            } else {
                dif = 0;
            }
            if (dif == 0) {
                dif = StringUtils.compareIgnoreCase(A.label, B.label);
            }
            if (dif == 0) {
                dif = StringUtils.compareIgnoreCase(A.contract.city, B.contract.city);
            }
            if (dif == 0) {
                dif = StringUtils.compareIgnoreCase(A.contract.number, B.contract.number);
            }
        } else { // reverse
            // Only the total flips here, and the text tie-breakers stay ascending. Totals 9 and 4
            // put 9 first, while equal totals still sort label a before b.
            if (B.contract.total < A.contract.total) {
                dif = -1;
            } else if (B.contract.total > A.contract.total) {
                dif = 1;
            } else {
                dif = 0;
            }
            if (dif == 0) {
                dif = StringUtils.compareIgnoreCase(A.label, B.label);
            }
            if (dif == 0) {
                dif = StringUtils.compareIgnoreCase(A.contract.city, B.contract.city);
            }
            if (dif == 0) {
                dif = StringUtils.compareIgnoreCase(A.contract.number, B.contract.number);
            }
        }
        return dif;
    }

}
