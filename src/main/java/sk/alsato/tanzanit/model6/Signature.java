/*
 * A signature record with its sequence, kind and signed and expiry dates. isValid accepts every
 * instance.
 */
package sk.alsato.tanzanit.model6;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Signature extends BaseRecord {
    public int					sequence;		// signature sequence

    public int					kind;
    public Date signedDate;
    public Date expiryDate;

    public boolean isValid() {
        return true;
    }
}
