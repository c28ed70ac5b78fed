package sk.alsato.tanzanit.model.calendar;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;

/**
 * Holds EventNote rows. indexOfKey returns the first eventId/personId match or -1.
 */
public class EventLinkList extends RecordList<EventNote> {

	public int indexOfKey(int i1,int i2) {
		int c;
		if ((c=size())>0) {
			EventNote r;
			for (int i=0;i<c;i++) {
				r=get(i);
				if (r.eventId==i1 && r.personId==i2) return i;
			}
		}
		return -1;
	}

	/**
	 * Sets eventId to id on every row before saving it. Save results are ignored.
	 */
	public void saveAll(TanzanitDatabase db, int id) {
		for (EventNote r: this) {
			r.eventId=id;
			r.save(db);
		}
	}
	
}
