/*
 * A person's assignment to a route, carrying the person's names, spec codes and type id, a time
 * window, start, end and deletion dates and a Document category. It always reports itself active
 * and saves as a new row through RoutePersonDao, returning insertRow's result.
 */
package sk.alsato.tanzanit.model.calendar;

import java.util.Date;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.event.store.RoutePersonDao;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.records.Document;

public class Reminder2 extends BaseRecord {

	public int routeId;
	public int personId; 
	public String personMiddleName;
	public String personSpecCodes;
	public String personFirstName;
	public String personLastName;
	public int personTypeId;
	public Date timeFrom, timeTo, deletedDate;
	public Date startDate, endDate;
	public Document category;
	
	public boolean isActive() {
		return true;
	}

	public int save(TanzanitDatabase db) {
		return new RoutePersonDao(db).insertRow(this);
	}

	
}
