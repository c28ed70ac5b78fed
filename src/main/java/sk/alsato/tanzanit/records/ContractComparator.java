/*
 * Orders DistributorCode entries by distributorName, ignoring case, through
 * StringUtils.compareIgnoreCase.
 */
package sk.alsato.tanzanit.records;

import java.util.Comparator;

import sk.alsato.tanzanit.util.StringUtils;

public class ContractComparator implements Comparator<DistributorCode> {

    /**
     * Picks the direction, and the else branch swaps the arguments to reverse the order.
     */
    private boolean ascending = true;

    @Override
    public int compare(DistributorCode A, DistributorCode B) {
        if (ascending) {
            return StringUtils.compareIgnoreCase(A.distributorName, B.distributorName);
        } else {
            return StringUtils.compareIgnoreCase(B.distributorName, A.distributorName);
        }
    }
}
