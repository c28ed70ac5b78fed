/*
 * Visit record with an id, a code, a half value and a date range; isValid accepts every instance.
 */
package sk.alsato.tanzanit.schedule;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Visit extends BaseRecord {
	public int id;
	public String code;
	public Date dateFrom;
	public int half;
	public Date dateTo;
	
	public boolean isValid() {return true;}
}
