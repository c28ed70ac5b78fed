/*
 * A ride record with descriptive fields, share numbers such as percent and category, and its
 * per-group allocations in slots. setPrimary and setSecondary look up the slot keyed by this
 * ride's rideId and the given group. They change it only when the value differs and report whether
 * anything changed. insert delegates to RideDao.
 */
package sk.alsato.tanzanit.f.order;

import java.util.Date;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.campaign2.RideDao;
import sk.alsato.tanzanit.f.base.BaseRecord;

public class Ride extends BaseRecord
{
    public String label;
    public String title;
    public String comment;
    public String owner;

    public String vehicle;
    public String destination;

    public double amount;
    public double percent;
    public double rate;
    public double weight;
    public int category;
    public int count;
    public int priority;

    public String tag;
    public String region;
    public boolean enabled;
    public String source;
    public Date dueTime;

    public int phase;
    public int rideId;

    public int status;

    public Date startTime;
    public Date endTime;

    public AllocationList slots;

    public String note;
    public String reference;
    public int order;
    public Date modifiedTime;

    public boolean isValid() { return true; }

    /**
     * This name is the key that assignLabels passes to IdGenerator.nextId when a ride still has
     * rideId 0.
     */
    public String getTypeName() {
        return "ord_Ride";
    }

    public Ride() {

    }

    public int insert(TanzanitDatabase db) {
        return new RideDao(db).insertAndSaveProducts(this);
    }

    /**
     * Categories 1 and 3 count as group type; RideList's distribution treats category 1 rides as
     * already holding their amounts.
     */
    public boolean isGroupType () {
        return (category == 1 || category == 3);
    }

    public boolean setPrimary(int value, int groupId) {
        Allocation allocation = slots.findAllocation(rideId, groupId);
        // The int value is compared with the double field, so 3 against a stored 3.0 is no change
        // and returns false; a missing slot also returns false.
        if (allocation != null && allocation.primary != value) {
            allocation.primary = value;
            return true;
        }
        else {
            return false;
        }
    }

    public boolean setSecondary(int value, int groupId) {
        Allocation allocation = slots.findAllocation(rideId, groupId);
        if (allocation != null && allocation.secondary != value) {
            allocation.secondary = value;
            return true;
        }
        else {
            return false;
        }
    }
}
