/*
 * Typed RecordList of Refund records with no members of its own.
 */
package sk.alsato.tanzanit.model4;

import sk.alsato.tanzanit.f.base.RecordList;

public class RefundList extends RecordList<Refund> {
}
