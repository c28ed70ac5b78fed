/*
 * Orders invoices by reference text, ignoring case, in one fixed direction.
 */
package sk.alsato.tanzanit.records;

import java.util.Comparator;

import sk.alsato.tanzanit.util.StringUtils;

public class InvoiceNameComparator implements Comparator<Invoice2> {

    @Override
    public int compare(Invoice2 A, Invoice2 B) {
        return StringUtils.compareIgnoreCase(A.reference, B.reference);
    }

}
