/*
 * A list of CallNote rows keyed by callId and personId, with find and remove built on one linear
 * search.
 */
package sk.alsato.tanzanit.model2;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;

public class CallNoteList extends RecordList<CallNote> {

	public int indexOfKey(int i1,int i2) {
		int c;
		if ((c=size())>0) {
			CallNote r;
			for (int i=0;i<c;i++) {
				r=get(i);
				if (r.callId==i1 && r.personId==i2) return i;
			}
		}
		return -1;
	}
	
	/**
	 * Stamps id into each row's callId before its save, and save results are ignored.
	 */
	public void saveAll(TanzanitDatabase db, int id) {
		for (CallNote r: this) {
			r.callId=id;
			r.save(db);
		}
	}

	public CallNote findByKey(int i1,int i2) {
		int i=indexOfKey(i1,i2);
		return i>=0?get(i):null;
	}

	/**
	 * Removes only the first match; a missing key leaves the list unchanged.
	 */
	public void removeByKey(int i1,int i2) {
		int i=indexOfKey(i1,i2);
		if (i>=0) remove(i);
	}
}
