/*
 * A typed RecordList of VisitNote records that adds no behaviour of its own.
 */
package sk.alsato.tanzanit.model.visit;

import sk.alsato.tanzanit.f.base.RecordList;

public class VisitNoteList extends RecordList<VisitNote> {
}
