/*
 * Holds a time-bounded text note with a Document category for a routeId and registerId pair; it
 * always reports itself active and saves as a new row through RouteRegisterDao.
 */
package sk.alsato.tanzanit.model.calendar;

import java.util.Date;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.event.store.RouteRegisterDao;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.records.Document;

public class EventNote extends BaseRecord {

	public int routeId;
	public int registerId;
	public Date timeFrom, timeTo, deletedDate;
	public Date startDate, endDate;
	public String text;
	public Document category;
	
	
	public boolean isActive() {
		return true;
	}

	public int save(TanzanitDatabase db) {
		return new RouteRegisterDao(db).insertRow(this);
	}

}
