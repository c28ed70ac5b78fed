/*
 * Orders Stock records by name, case-insensitively, through StringUtils.compareIgnoreCase.
 */
package sk.alsato.tanzanit.records;

import java.util.Comparator;

import sk.alsato.tanzanit.util.StringUtils;

public class NameComparator implements Comparator<Stock>
{
    private boolean ascending;

    public NameComparator() {
        super();
        this.ascending = true;
    }

    @Override
    public int compare(final Stock stock, final Stock stock2) {
        // The descending branch only swaps the arguments; the constructor sets ascending to true.
        if (this.ascending) {
            return StringUtils.compareIgnoreCase(stock.name, stock2.name);
        }
        return StringUtils.compareIgnoreCase(stock2.name, stock.name);
    }

}
