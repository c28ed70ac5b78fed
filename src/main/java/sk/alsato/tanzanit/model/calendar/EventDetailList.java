/*
 * A list of EventDetail rows with a linear lookup by eventId and userId.
 */
package sk.alsato.tanzanit.model.calendar;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;

public class EventDetailList extends RecordList<EventDetail> {

	public int indexOfKey(int i1,int i2) {
		int c;
		if ((c=size())>0) {
			EventDetail r;
			for (int i=0;i<c;i++) {
				r=get(i);
				if (r.eventId==i1 && r.userId==i2) return i;
			}
		}
		return -1;
	}

	/**
	 * Each row's eventId is overwritten with id before its own save, and save results are ignored.
	 */
	public void saveAll(TanzanitDatabase db, int id) {
		for (EventDetail r: this) {
			r.eventId=id;
			r.save(db);
		}
	}
	
}
