/*
 * Holds a period record whose yearMonth integer is turned into slash-separated text by format.
 */
package sk.alsato.tanzanit.sale;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class YearMonth extends BaseRecord {
	public int id;
	public int startHour;
	public int yearMonth;
	public Date startDate;
	public double factor;
	public double rate;
	public int count;
	public int endHour;
	public Date endDate;
	public int limit;
	
	// yearMonth is stored as yyyyMM; returns it as yyyy/MM
	public String format() {
		// Example: 123456 becomes "1234/56". A value with fewer than four digits makes substring
		// throw.
		String my = String.format("%s",yearMonth);
		return String.format("%s/%s", my.substring(0, 4), my.substring(4));
	}
	
	public boolean isValid() {return true;}	
}
