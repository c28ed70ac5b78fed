/*
 * A typed RecordList of Visit records that adds no behaviour of its own.
 */
package sk.alsato.tanzanit.model.visit;

import sk.alsato.tanzanit.f.base.RecordList;

public class VisitList extends RecordList<Visit> {
}
