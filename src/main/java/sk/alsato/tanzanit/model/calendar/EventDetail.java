/*
 * A record tying a user to an event with creation, change and start dates and the user's names.
 */
package sk.alsato.tanzanit.model.calendar;

import java.util.Date;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.event.store.EventUserStore;
import sk.alsato.tanzanit.f.base.BaseRecord;

public class EventDetail extends BaseRecord {

	public int eventId;
	public int userId;
	public Date createdDate, modifiedDate;
	public Date startDate;
	public String userFirstName, userLastName;
	
	
	public boolean isActive() {
		return true;
	}

	/**
	 * Inserts this row through a new EventUserStore on the given database and returns
	 * insertValues' result unchanged.
	 */
	public int save(TanzanitDatabase db) {
		return new EventUserStore(db).insertValues(this);
	}

	
}
