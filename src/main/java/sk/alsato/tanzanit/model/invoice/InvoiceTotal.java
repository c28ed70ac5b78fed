/*
 * An Item that holds an invoice's computed totals, counters and a filter string.
 */
package sk.alsato.tanzanit.model.invoice;

import sk.alsato.tanzanit.f.base.Item;

public class InvoiceTotal extends Item {
    public int		subtotal;
    public int		taxTotal;
    public int		grandTotal;
    public int		roundingCount;
    public int		pageTotal;

    /**
     * It starts at -1 until an index is set.
     */
    public int		lastIndex = -1;
    public String   filter;
}
