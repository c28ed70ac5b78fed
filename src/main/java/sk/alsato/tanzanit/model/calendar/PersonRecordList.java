/*
 * A RecordList of PersonRecord rows with no members of its own.
 */
package sk.alsato.tanzanit.model.calendar;

import sk.alsato.tanzanit.f.base.RecordList;

public class PersonRecordList extends RecordList<PersonRecord> {
	
	
}
