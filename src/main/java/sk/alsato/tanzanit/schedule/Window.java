/*
 * Window record with an id, a refId and a date range; isValid accepts any instance.
 */
package sk.alsato.tanzanit.schedule;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Window extends BaseRecord {
	public int id;
	public int refId;
	public Date dateFrom;
	public Date dateTo;
	
	public boolean isValid() {return true;}
}
