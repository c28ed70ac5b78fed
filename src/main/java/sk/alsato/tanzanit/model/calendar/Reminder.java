/*
 * Record holding reminder text with created, due and remind-at dates; isValid accepts every
 * instance.
 */
package sk.alsato.tanzanit.model.calendar;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Reminder extends BaseRecord {
	public int id;
	
	public Date createdDate;
	public Date dueDate;
	public Date remindAt;
	
	public String text;
	
	public boolean isValid() {
		return true;
	}
}
