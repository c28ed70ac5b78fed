/*
 * Record of a named visit with a date range, coordinates, offset and value; isValid returns true
 * for every instance, so no field is checked.
 */
package sk.alsato.tanzanit.model.calendar;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Visit extends BaseRecord {
	public double offset;
	public double value;
	public Date regTime;
	public Date serverTime;
	public int id;
	
	public Date startDate;
	public Date endDate;
	
	public String name;
	public double longitude;
	public double latitude;
	
	public boolean isValid() {
		return true;
	}
}
