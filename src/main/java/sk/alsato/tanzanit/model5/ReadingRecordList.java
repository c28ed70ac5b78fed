/*
 * Typed RecordList holding ReadingRecord entries; it adds no members of its own.
 */
package sk.alsato.tanzanit.model5;

import sk.alsato.tanzanit.f.base.RecordList;

public class ReadingRecordList extends RecordList<ReadingRecord> {
}
