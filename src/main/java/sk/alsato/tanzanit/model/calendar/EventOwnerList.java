package sk.alsato.tanzanit.model.calendar;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;

public class EventOwnerList extends RecordList<Reminder2> {

	/**
	 * Returns the first row that matches both routeId and personId, or -1.
	 */
	public int indexOfKey(int i1,int i2) {
		int c;
		if ((c=size())>0) {
			Reminder2 r;
			for (int i=0;i<c;i++) {
				r=get(i);
				if (r.routeId==i1 && r.personId==i2) return i;
			}
		}
		return -1;
	}
	
	/**
	 * Sets routeId on every row before its own save. Save results are ignored, so the loop reaches
	 * every row.
	 */
	public void saveAll(TanzanitDatabase db, int id) {
		for (Reminder2 r: this) {
			r.routeId=id;
			r.save(db);
		}
	}

}
