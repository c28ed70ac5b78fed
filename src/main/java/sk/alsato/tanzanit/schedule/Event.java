/*
 * Event record with number, id, flag, code, time and a date range; isValid always returns true.
 */
package sk.alsato.tanzanit.schedule;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Event extends BaseRecord {
	public int number;
	public int id;
	public int flag;
	public String code;
	public Date dateFrom;
	public int time;
	public Date dateTo;	
	
	public boolean isValid() {return true;}	
}
