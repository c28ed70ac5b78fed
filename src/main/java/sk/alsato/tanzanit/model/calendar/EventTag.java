/*
 * A named tag record with creation, change and deletion dates; isActive always returns true.
 */
package sk.alsato.tanzanit.model.calendar;

import java.util.Date;
import sk.alsato.tanzanit.f.base.BaseRecord;

public class EventTag extends BaseRecord {
	
	public int tagId;
	public Date modifiedDate, createdDate, deletedDate;
	public String name;

	public boolean isActive() {
		return true;
	}

	
}
