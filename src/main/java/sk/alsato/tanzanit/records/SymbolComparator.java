/*
 * Orders Stock records by symbol, case-insensitively, through StringUtils.compareIgnoreCase.
 */
package sk.alsato.tanzanit.records;

import java.util.Comparator;

import sk.alsato.tanzanit.util.StringUtils;

public class SymbolComparator implements Comparator<Stock>
{
    private boolean ascending;
    @Override
    public int compare(final Stock stock, final Stock stock2) {
        // The descending branch only swaps the arguments; the constructor sets ascending to true.
        if (this.ascending) {
            return StringUtils.compareIgnoreCase(stock.symbol, stock2.symbol);
        }
        return StringUtils.compareIgnoreCase(stock2.symbol, stock.symbol);
    }
    public SymbolComparator() {
        super();
        this.ascending = true;
    }
}
