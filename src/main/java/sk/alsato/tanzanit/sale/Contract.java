package sk.alsato.tanzanit.sale;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

/**
 * Sale plan row (sale_SalePlan); isValid accepts every instance.
 */
public class Contract extends BaseRecord {
	public int id;
	public int term;
	public int periods;
	public int months;
	public double fee;
	public Date signedOn;
	public Date endsOn;
	
	public boolean isValid() {return true;}
	
}
