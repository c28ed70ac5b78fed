/*
 * Record of one timed occurrence tied to a call id and an event id, with start and end times. save
 * writes it through CallCache with the given database and starts no transaction. isValid accepts
 * every instance.
 */
package sk.alsato.tanzanit.model.calendar;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.event.store.CallCache;
import sk.alsato.tanzanit.f.base.BaseRecord;

public class Occurrence extends BaseRecord {
	public int callId;
	public int eventId;
	public Date regTime;
	public Date modiTime;
	public Date serverTime;
	public int id;
	
	public Date startTime;
	public Date endTime;
	
	public Date createdDate;
	
	public int sequence;
	
	public int save(TanzanitDatabase db) {
		int count = 0;
		final CallCache cache = new CallCache(db);
    	count = cache.insertValues(this);
		return count;
	}

	public boolean isValid() {
		return true;
	}
}
