/*
 * Typed RecordList holding DateRangeRecord entries; it adds no members of its own.
 */
package sk.alsato.tanzanit.f.questionnaires;

import sk.alsato.tanzanit.f.base.RecordList;

public class DateRangeRecordList extends RecordList<DateRangeRecord> {
}
