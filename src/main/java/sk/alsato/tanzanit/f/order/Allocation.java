/*
 * One allocation of a ride within a group. Lookups match on its rideId together with slotIndex,
 * and distribution and sums work on its primary and secondary amounts. Its insert passes the
 * record to a RideProductDao built on the given database and returns that DAO's int result.
 */
package sk.alsato.tanzanit.f.order;

import java.util.Date;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.campaign2.RideProductDao;
import sk.alsato.tanzanit.f.base.BaseRecord;

public class Allocation extends BaseRecord
{
    public int rideId;
    public int slotIndex;
    public int order;
    public double total;
    public double primary;
    public double secondary;
    public double extra;
    public double surcharge;
    public int kind;

    public String name;
    public Date startDate;
    public Date endDate;
    public Date createdDate;
    public String remark;

    public boolean isValid() { return true; }

    public Allocation() {
    }

    public int insert(TanzanitDatabase db) {
        return new RideProductDao(db).insertRow(this);
    }
}
