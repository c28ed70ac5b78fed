/*
 * A typed RecordList of Refund records that adds no behaviour of its own.
 */
package sk.alsato.tanzanit.model.invoice;

import sk.alsato.tanzanit.f.base.RecordList;

public class RefundList extends RecordList<Refund> {
}
