package sk.alsato.tanzanit.model.calendar;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;
import sk.alsato.tanzanit.util.IdGenerator;

public class EventPersonList extends RecordList<EventPerson> {
	
	/**
	 * A negative id from IdGenerator is pushed below every negative id in the list, so no row
	 * shares it. For example, a generator value of -1 with keys -1 and -2 gives -3.
	 */
	public int findNextId() {
		int id=IdGenerator.nextId("cal_EventPerson");
		if (id<0) {
			for (EventPerson r:this) {
				int key=r.id;
				if (key<0 && key<=id) id=key-1;
			}
		}
		return id;
	}

	
	public int indexOfEventId(int eid) {
		int c;
		if ((c=size())>0) {
			EventPerson r;
			for (int i=0;i<c;i++) {
				r=get(i);
				if (r.id==eid) return i;
			}
		}
		return -1;
	}

	public int indexOfEventPerson(int eid,int pid) {
		int c;
		if ((c=size())>0) {
			EventPerson r;
			for (int i=0;i<c;i++) {
				r=get(i);
				if (r.eventId==eid && r.personId==pid) return i;
			}
		}
		return -1;
	}
	
	/**
	 * Sets eventId to eid on every row before saving it. Save results are ignored.
	 */
	public void saveAll(TanzanitDatabase db,int eid) {
		for (EventPerson r:this) {
			r.eventId=eid;
			r.save(db);
		}
	}

	public EventPerson getAt(int position) {
		return size()>position?get(position):null;
	}

	public EventPerson findByEventId(int eid) {
		int i=indexOfEventId(eid);
		return i>=0?get(i):null;
	}
}
