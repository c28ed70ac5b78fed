/*
 * A payment record with its method, amount, currency code, due days and paid, refund and creation
 * dates. isValid accepts every instance.
 */
package sk.alsato.tanzanit.model.visit;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class VisitPayment extends BaseRecord {
    public int		sequence;	// payment sequence

    public int		method;
    public double	status;
    public double	amount;
    public int      currency;
    public Date paidDate;
    public int      dueDays;
    public Date refundDate;
    public Date createdDate;

    public boolean isValid() {
        return true;
    }
}
