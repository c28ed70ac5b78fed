/*
 * Reservation record with an id, a totalNumber and a date range; isValid accepts every instance.
 */
package sk.alsato.tanzanit.schedule;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Reservation extends BaseRecord {
	public int id;
	public int totalNumber;
	public Date dateFrom;
	public Date dateTo;
	
	public boolean isValid() {return true;}
}
