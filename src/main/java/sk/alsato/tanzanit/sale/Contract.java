package sk.alsato.tanzanit.sale;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

/**
 * Contract record with a date range; isValid accepts every instance.
 */
public class Contract extends BaseRecord {
	public int id;
	public int flag;
	public int userId;
	public double total;
	public Date start;
	public Date end;
	
	public boolean isValid() {return true;}
	
}
