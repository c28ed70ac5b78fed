/*
 * Voucher record with an id, a flag and a date range; isValid always returns true.
 */
package sk.alsato.tanzanit.schedule;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Voucher extends BaseRecord {
	public int id;
	public int flag;
	public Date dateFrom;
	public Date dateTo;
	
	public boolean isValid() {return true;}
}
