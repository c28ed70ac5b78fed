/*
 * Rental record with an id, a refId, a totalNumber and a date range; isValid always returns true.
 */
package sk.alsato.tanzanit.schedule;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Rental extends BaseRecord {
	public int id;
	public int refId;
	public int totalNumber;
	public Date dateFrom;
	public Date dateTo;
	
	public boolean isValid() {return true;}
}
