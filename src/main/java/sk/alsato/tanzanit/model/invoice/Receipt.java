/*
 * A receipt record with its sequence, kind, code, amount count, flag and receipt, creation, change
 * and sync dates. isValid accepts every instance.
 */
package sk.alsato.tanzanit.model.invoice;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Receipt extends BaseRecord {
    public int		sequence;		// receipt sequence

    public int		kind;
    public String	code;
    public int      amountCount;
    public Date receiptDate;
    public int      flag;
    public Date createdDate;
    public Date modifiedDate;
    public Date syncDate;

    public boolean isValid() {
        return true;
    }
}
