package sk.alsato.tanzanit.model.calendar;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;

/**
 * Holds EventLink rows. indexOfKey returns the first eventId/registerId match or -1. getAt returns
 * null at or past the end.
 */
public class EventLinkCollection extends RecordList<EventLink> {

	public int indexOfKey(int i1,int i2) {
		int c;
		if ((c=size())>0) {
			EventLink r;
			for (int i=0;i<c;i++) {
				r=get(i);
				if (r.eventId==i1 && r.registerId==i2) return i;
			}
		}
		return -1;
	}

	public void saveAll(TanzanitDatabase db, int id) {
		for (EventLink r: this) {
			r.eventId=id;
			r.save(db);
		}
	}

	public EventLink getAt(int position) {
		return size()>position?get(position):null;
	}
	
}
