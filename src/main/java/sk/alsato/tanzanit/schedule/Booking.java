/*
 * Booking record carrying id, flags, code, half, relation, time and a date range; isValid returns
 * true for every instance.
 */
package sk.alsato.tanzanit.schedule;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Booking extends BaseRecord {
	public int id;
	public int flags;
	public String code;
	public int half;
	public int relation;
	public Date dateFrom;
	public int time;
	public Date dateTo;
	
	public boolean isValid() {return true;}
	
}
