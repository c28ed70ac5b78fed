package sk.alsato.tanzanit.model.calendar;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;

/**
 * Holds EventNote rows. indexOfKey returns the first routeId/registerId match or -1.
 */
public class EventLinkList extends RecordList<EventNote> {

	public int indexOfKey(int i1,int i2) {
		int c;
		if ((c=size())>0) {
			EventNote r;
			for (int i=0;i<c;i++) {
				r=get(i);
				if (r.routeId==i1 && r.registerId==i2) return i;
			}
		}
		return -1;
	}

	/**
	 * Sets routeId to id on every row before saving it. Save results are ignored.
	 */
	public void saveAll(TanzanitDatabase db, int id) {
		for (EventNote r: this) {
			r.routeId=id;
			r.save(db);
		}
	}
	
}
