/*
 * Record with a date range, amount and rate; isValid accepts every instance without checking the
 * dates.
 */
package sk.alsato.tanzanit.model.calendar;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Trip extends BaseRecord {
	
	public int id;
	
	public Date startDate;
	public Date endDate;
	
	public double amount;
	public double rate;
	
	public boolean isValid() {
		return true;
	}
}
