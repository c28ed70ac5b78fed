/*
 * RecordList of Reminder entries, searchable by exact remindAt instant.
 */
package sk.alsato.tanzanit.model.calendar;

import java.util.Date;

import sk.alsato.tanzanit.f.base.RecordList;

public class OccurrenceList extends RecordList<Reminder> {

	/**
	 * Matches on millisecond equality, not on the same day; a null date, or an entry with a null
	 * remindAt reached in the scan, throws NullPointerException.
	 */
	public int indexOfDate(Date date) {
		int index = -1;
		if (size() > 0) {
			for (int i = 0; i < size(); ++i) {
				if (get(i).remindAt.getTime() == date.getTime()) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	public Reminder findByDate(Date date) {
		Reminder item = null;
		final int index = indexOfDate(date);
		if (index >= 0) {
			item = get(index);
		}
		return item;
	}

}
