/*
 * A record keyed by personId with creation and change dates; it always reports itself active.
 */
package sk.alsato.tanzanit.model.calendar;

import java.util.Date;
import sk.alsato.tanzanit.f.base.BaseRecord;

public class PersonRecord extends BaseRecord {

	public int personId;
	public Date modifiedDate, createdDate;
	
	public boolean isActive() {
		return true;
	}

}
