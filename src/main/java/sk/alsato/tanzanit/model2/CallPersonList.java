/*
 * A list of CallPerson rows keyed by callId and personId, offering id allocation, lookup, removal
 * and bulk save.
 */
package sk.alsato.tanzanit.model2;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;
import sk.alsato.tanzanit.util.IdGenerator;

public class CallPersonList extends RecordList<CallPerson> {
	
	/**
	 * A negative generator id is moved one below any personId at or under it; for example,
	 * generator -2 with personIds -3 and 5 gives -4.
	 */
	public int findViewId() {
		int id=IdGenerator.nextId("prm_View");
		if (id<0 && size()>0) {
			for (CallPerson r:this) {
				int key=r.personId;
				if (key<=id) id=key-1;
			}
		}
		return id;
	}

	public int indexOfKey(int i1,int i2) {
		int c;
		if ((c=size())>0) {
			CallPerson r;
			for (int i=0;i<c;i++) {
				r=get(i);
				if (r.callId==i1 && r.personId==i2) return i;
			}
		}
		return -1;
	}
	
	/**
	 * Sets callId on each row before saving it, and save results are ignored.
	 */
	public void saveAll(TanzanitDatabase db,int callId) {
		for (CallPerson r:this) {
			r.callId=callId;
			r.save(db);
		}
	}

	/**
	 * Removes only the first match, and a missing key changes nothing.
	 */
	public void removeByKey(int i1,int i2) {
		int i=indexOfKey(i1,i2);
		if (i>=0) remove(i);
	}

	public CallPerson findByKey(int i1,int i2) {
		int i=indexOfKey(i1,i2);
		return i>=0?get(i):null;
	}
	
}
