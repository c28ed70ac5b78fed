/*
 * A typed RecordList of VisitPayment records that adds no behaviour of its own.
 */
package sk.alsato.tanzanit.model.visit;

import sk.alsato.tanzanit.f.base.RecordList;

public class VisitPaymentList extends RecordList<VisitPayment> {
}
