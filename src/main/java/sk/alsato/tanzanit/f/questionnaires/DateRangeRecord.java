/*
 * Record with rank, weight and a validFrom to validTo date pair; isActive returns true whatever
 * these fields hold.
 */
package sk.alsato.tanzanit.f.questionnaires;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class DateRangeRecord extends BaseRecord {
    public int rank;
    public int weight;
    public Date validFrom;
    public Date validTo;

    public boolean isActive() {
        return true;
    }
}
