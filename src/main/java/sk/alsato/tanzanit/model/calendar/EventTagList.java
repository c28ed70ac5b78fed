/*
 * A list of EventTag rows searched by creation time.
 */
package sk.alsato.tanzanit.model.calendar;

import java.util.Date;
import sk.alsato.tanzanit.f.base.RecordList;

public class EventTagList extends RecordList<EventTag> {

	public int indexOfDate(Date date) {
		int c;
		if ((c=size())>0) {
			EventTag r;
			for (int i=0;i<c;i++) {
				r=get(i);
				// Compares millisecond values, so on a non-empty list a null createdDate or null
				// date argument throws a NullPointerException.
				if (r.createdDate.getTime()==date.getTime()) return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the first match, or null when no row has that time.
	 */
	public EventTag findByDate(Date date) {
		int i=indexOfDate(date);
		return i>=0?get(i):null;
	}
}
