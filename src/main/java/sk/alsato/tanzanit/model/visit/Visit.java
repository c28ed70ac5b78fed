/*
 * A visit record with its sequence, start and end dates and priority. isValid accepts every
 * instance.
 */
package sk.alsato.tanzanit.model.visit;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Visit extends BaseRecord {
    public int		sequence;	// visit sequence

    public Date startDate;
    public Date endDate;
    public int priority;

    public boolean isValid() {
        return true;
    }
}
