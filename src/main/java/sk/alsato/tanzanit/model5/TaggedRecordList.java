/*
 * Typed RecordList whose elements are SlotHistoryRecord entries; it adds no members of its own.
 */
package sk.alsato.tanzanit.model5;

import sk.alsato.tanzanit.f.base.RecordList;

public class TaggedRecordList extends RecordList<SlotHistoryRecord> {
}
