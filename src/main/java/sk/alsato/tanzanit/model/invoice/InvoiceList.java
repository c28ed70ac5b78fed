/*
 * A typed RecordList of Invoice records that adds no behaviour of its own.
 */
package sk.alsato.tanzanit.model.invoice;

import sk.alsato.tanzanit.f.base.RecordList;

public class InvoiceList extends RecordList<Invoice> {
}
