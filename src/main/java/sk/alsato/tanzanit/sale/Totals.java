package sk.alsato.tanzanit.sale;

import sk.alsato.tanzanit.f.base.BaseRecord;

/**
 * Plan bonus values of a register; isValid accepts every instance regardless of values.
 */
public class Totals extends BaseRecord {
	public double minimum;
	public double maximum;
	public double average;
	public double sum;
	public double spread;
	
	public boolean isValid() {return true;}
}
