/*
 * Orders Stock values by ticker, ignoring case; when ascending is false the arguments are swapped
 * to reverse the order.
 */
package sk.alsato.tanzanit.records;

import java.util.Comparator;
import sk.alsato.tanzanit.util.StringUtils;

public class DateComparator implements Comparator<Stock> {

    private boolean ascending = true;

    public DateComparator() {
    }

    @Override
    public int compare(Stock left, Stock right) {
        int c = 0;
        if (ascending) {
            c = StringUtils.compareIgnoreCase(left.ticker, right.ticker);
        } else {
            c = StringUtils.compareIgnoreCase(right.ticker, left.ticker);
        }
        return c;
    }
}
