/*
 * A refund record with its sequence, kind, state, counts and refund and approval dates. isValid
 * accepts every instance.
 */
package sk.alsato.tanzanit.model.invoice;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Refund extends BaseRecord {
    public int		sequence;		// refund sequence

    public int		kind;
    public int		state;
    public int      count;
    public int      amountCount;
    public Date refundDate;
    public Date approvalDate;

    public boolean isValid() {
        return true;
    }
}
