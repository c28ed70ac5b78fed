package sk.alsato.tanzanit.sale;

import sk.alsato.tanzanit.f.base.BaseRecord;

/**
 * Summed sale amounts; isValid accepts every instance regardless of values.
 */
public class Totals extends BaseRecord {
	public double price;
	public double tip;
	public double discount;
	public double quantity;
	public double tradeIn;
	
	public boolean isValid() {return true;}
}
