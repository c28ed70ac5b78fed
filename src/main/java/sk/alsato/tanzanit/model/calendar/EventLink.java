/*
 * A record linking an event to a register entry, with a name, dates and a Document category;
 * isActive always returns true.
 */
package sk.alsato.tanzanit.model.calendar;

import java.util.Date;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.event.store.EventRegisterDao;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.records.Document;

public class EventLink extends BaseRecord {
	
	public int eventId;
	public int registerId;
	public Date createdDate, modifiedDate, deletedDate;
	public String name;
	public Document category;
	
	public boolean isActive() {
		return true;
	}

	/**
	 * Inserts through a new EventRegisterDao and returns insertValues' result unchanged.
	 */
	public int save(TanzanitDatabase db) {
		return new EventRegisterDao(db).insertValues(this);
	}
	
}
