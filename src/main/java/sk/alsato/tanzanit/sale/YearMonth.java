package sk.alsato.tanzanit.sale;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class YearMonth extends BaseRecord {
	public int id;
	public int flag;
	public int yearMonth;
	public Date dateFrom;
	public double amount;
	public double otherAmount;
	public int count;
	public int otherCount;
	public Date dateTo;
	
	// yearMonth is stored as yyyyMM; returns it as yyyy/MM
	public String formatYearMonth() {
		// Fewer than four digits makes substring throw; all digits past four follow the slash.
		String my = String.format("%s",yearMonth);
		return String.format("%s/%s", my.substring(0, 4), my.substring(4));
	}
	
	public boolean isValid() {return true;}	
}
