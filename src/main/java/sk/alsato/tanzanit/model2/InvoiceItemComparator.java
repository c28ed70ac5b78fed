/*
 * Orders InvoiceItem values by currency, ignoring case, through StringUtils.compareIgnoreCase.
 */
package sk.alsato.tanzanit.model2;

import java.util.Comparator;
import sk.alsato.tanzanit.util.StringUtils;

public class InvoiceItemComparator implements Comparator<InvoiceItem> {

    private boolean descending;

    public InvoiceItemComparator(boolean descending) {
        this.descending = descending;
    }

    @Override
    public int compare(InvoiceItem e0, InvoiceItem e1) {
        if (descending) {
            return StringUtils.compareIgnoreCase(e0.currency, e1.currency);
        } else {
            return StringUtils.compareIgnoreCase(e1.currency, e0.currency);
        }
    }
}
