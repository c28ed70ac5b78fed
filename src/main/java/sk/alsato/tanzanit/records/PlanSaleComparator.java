/*
 * Orders PlanSale records by group, then rank, then name ignoring case.
 */
package sk.alsato.tanzanit.records;

import java.util.Comparator;

import sk.alsato.tanzanit.util.StringUtils;

public class PlanSaleComparator implements Comparator<PlanSale>
{
    @Override
    public int compare(final PlanSale planSale, final PlanSale planSale2) {
        // Example: group 1 rank 5 against group 1 rank 2 ties on group, then rank returns
        // positive, so the second sorts first.
        int n = Integer.valueOf(planSale.group).compareTo(planSale2.group);
        if (n == 0) {
            n = Integer.valueOf(planSale.rank).compareTo(planSale2.rank);
        }
        if (n == 0) {
            n = StringUtils.compareIgnoreCase(planSale.name, planSale2.name);
        }
        return n;
    }
}
