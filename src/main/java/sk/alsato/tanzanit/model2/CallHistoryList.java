/*
 * A list of CallHistory entries with id allocation, key lookup, bulk save and two passes over each
 * entry's VisitReport.
 */
package sk.alsato.tanzanit.model2;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;
import sk.alsato.tanzanit.model.visit.VisitReport;
import sk.alsato.tanzanit.util.IdGenerator;

public class CallHistoryList extends RecordList<CallHistory> {
	
	/**
	 * A negative generator id is moved one below each entryId at or under it; for example,
	 * generator -1 with entryIds -1 and -4 gives -2, then -5.
	 */
	public int findUserBatchId() {
		int id=IdGenerator.nextId("smp_UserBatch");
		if (id<0 && size()>0) {
			for (CallHistory r:this) {
				int key=r.entryId;
				if (key<=id) id=key-1;
			}
		}
		return id;
	}

	public int indexOfKey(int i1,int i2) {
		int c;
		if ((c=size())>0) {
			CallHistory r;
			for (int i=0;i<c;i++) {
				r=get(i);
				if (r.callId==i1 && r.entryId==i2) return i;
			}
		}
		return -1;
	}
	
	/**
	 * Overwrites each row's callId before saving it, and save results are ignored.
	 */
	public void saveAll(TanzanitDatabase db, int callId) {
		for (CallHistory r: this) {
			r.callId=callId;
			r.save(db);
		}
	}

	public CallHistory getAt(int position) {
		return size()>position?get(position):null;
	}

	/**
	 * Sums VisitReport duration over rows, skipping rows without an amount; an empty list gives 0.
	 */
	public double totalAmount() {
		double value=0;
		if (size()>0) {
			for (CallHistory r:this) {
				VisitReport a=r.amount;
				if (a!=null) {
					value+=a.duration;
				}
			}
		}
		return value;
	}

	/**
	 * Only reports whose retries equals 2 get width set to pos and height to p; all others stay
	 * unchanged.
	 */
	public void setPosition(double pos, double p) {
		if (size()>0) {
			for (CallHistory r:this) {
				VisitReport a=r.amount;
				if (a!=null && a.retries==2) {
					a.width=pos;
					a.height=p;
				}
			}
		}
	}

}
