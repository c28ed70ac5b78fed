/*
 * A delivery record with its sequence, state, package count and planned and actual dates. isValid
 * accepts every instance.
 */
package sk.alsato.tanzanit.model6;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Delivery extends BaseRecord {
    public int		sequence;	        // delivery sequence

    public int		state;
    public int      packageCount;
    public Date plannedDate;
    public Date actualDate;

    public boolean isValid() {
        return true;
    }
}
