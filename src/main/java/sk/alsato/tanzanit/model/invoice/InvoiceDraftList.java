/*
 * A typed RecordList of InvoiceDraft records that adds no behaviour of its own.
 */
package sk.alsato.tanzanit.model.invoice;

import sk.alsato.tanzanit.f.base.RecordList;

public class InvoiceDraftList extends RecordList<InvoiceDraft> {
}
