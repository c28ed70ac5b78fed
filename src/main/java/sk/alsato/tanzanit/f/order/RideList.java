/*
 * Splits bought quantities per group across rides, sums and clears their allocations, assigns ids
 * and labels, and stores the rides. Each ride keeps its allocations in slots. Several methods find
 * a ride's allocation by the ride's current rideId plus the group as slotIndex, so an allocation
 * whose rideId differs from its ride is skipped there. Category 1 rides count as already holding
 * their share and category 0 rides receive the rest. Status 1 rides are either skipped or set to
 * zero.
 */
package sk.alsato.tanzanit.f.order;

import java.util.ArrayList;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;
import sk.alsato.tanzanit.model2.CallMedia;
import sk.alsato.tanzanit.model2.MultiorderList;
import sk.alsato.tanzanit.util.IdGenerator;
import sk.alsato.tanzanit.util.NumberUtils;

public class RideList extends RecordList<Ride>
{
    /**
     * Negative quantities count as no activity; one positive quantity or the selected flag is
     * enough.
     */
    public boolean hasActivity (OrderBalance balance) {
        return (balance.quantity > 0 || balance.bonusQuantity > 0 || balance.selected);
    }

    /**
     * Splits the bought amount by percentage among rides of category 0 that are not in status 1,
     * on top of what rides of category 1 already hold.
     */
    public void distributePrimary(int groupId, double bought) {
        // Holds one counter per category 0 ride not in status 1, in list order; the last loop
        // hands them back by that same order.
        ArrayList<Integer> counters = new ArrayList<>();
        // The running total starts with the amounts category 1 rides hold. Each percentage is
        // still taken of the full bought value and is only capped by what remains.
        int sumOwn = sumPrimaryOfType(groupId, 1);

        if (size() > 0) {
            for (Ride ride : this) {
                if (ride.category == 0 && ride.status != 1) {
                    int groupCount = 0;
                    if (sumOwn < bought) {
                        // Example: bought 10, category 1 holding 2, two rides at 33 percent. Each
                        // gets floor(3.3) = 3, so the total becomes 8.
                        groupCount = (int) Math.floor(ride.percent * bought / 100.0);
                    }
                    // Caps the share at what is left, truncated. With 8 held, bought 10 and 50
                    // percent, floor(5) = 5 is cut to 2, and once the total reaches bought, later
                    // rides get 0.
                    if (sumOwn + groupCount > bought) {
                        groupCount = (bought - sumOwn > 0 ? (int) (bought - sumOwn) : 0);
                    }
                    sumOwn += groupCount;
                    counters.add(groupCount);
                }
            }
            int j = 0;
            // With no counters nothing could take the remainder, so the size check keeps the while
            // loop from running endlessly.
            if (counters.size() > 0) {
                // Hands out the rounding remainder one unit at a time from the first counter
                // onward, so in the example 8 becomes 10 with counters 4 and 4. The loop runs
                // until the int total reaches bought, so a fractional 9.5 is filled up to 10.
                while (sumOwn < bought) {
                    for (int p = 0; p < counters.size(); p++) {
                        counters.set(p, counters.get(p) + 1);
                        sumOwn++;
                        if (sumOwn >= bought) {
                            break;
                        }
                    }
                }
            }

            // Second pass in the same order as the first. j advances for every category 0 ride not
            // in status 1, even one with no allocation, which keeps counters matched to their
            // rides. Category 0 rides in status 1 get 0 and category 1 rides keep their amounts.
            for (Ride ride : this) {
                if (ride.category == 0) {
                    Allocation groupRide = ride.slots.findAllocation(ride.rideId, groupId);
                    if (groupRide != null) {
                        if (ride.status != 1) {
                            groupRide.primary = counters.get(j);
                            j++;
                        }
                        else {
                            groupRide.primary = 0;
                        }
                    }
                    else if (ride.status != 1) {
                        j++;
                    }
                }
            }
        }
    }

    /**
     * Same as {@link #distributePrimary(int, double)} for the secondary amounts.
     */
    public void distributeSecondary(int groupId, double bought) {
        ArrayList<Integer> counters = new ArrayList<>();
        // Starts from the secondary amounts of category 1 rides, so primary totals play no part in
        // this split.
        int sumOwn = sumSecondaryOfType(groupId, 1);

        if (size() > 0) {
            for (Ride ride: this) {
                if (ride.category == 0 && ride.status != 1) {
                    int groupCount = 0;
                    if (sumOwn < bought) {
                        groupCount = (int) Math.floor(ride.percent * bought / 100.0);
                    }
                    if (sumOwn + groupCount > bought) {
                        groupCount = (bought - sumOwn > 0 ? (int) (bought - sumOwn) : 0);
                    }
                    sumOwn += groupCount;
                    counters.add(groupCount);
                }
            }
            int j = 0;
            if (counters.size() > 0) {
                while (sumOwn < bought) {
                    for (int p = 0; p < counters.size(); p++) {
                        counters.set(p, counters.get(p) + 1);
                        sumOwn++;
                        if (sumOwn >= bought) {
                            break;
                        }
                    }
                }
            }
            // Only secondary is written; primary amounts set by distributePrimary stay as they
            // are.
            for (Ride ride : this) {
                if (ride.category == 0) {
                    Allocation groupRide = ride.slots.findAllocation(ride.rideId, groupId);
                    if (groupRide != null) {
                        if (ride.status != 1 ) {
                            groupRide.secondary = counters.get(j);
                            j++;
                        }
                        else {
                            groupRide.secondary = 0;
                        }
                    }
                    else if (ride.status != 1) {
                        j++;
                    }
                }
            }
        }
    }

    public float getTotalShare() {
        // The int sum counts tenths of a percent. Each percent times 10 is rounded by
        // NumberUtils.roundDecimals to no decimals, so 33.33 adds 333; three such rides give 999,
        // returned as 99.9.
        int sum = 0;
        if (size() > 0) {
            for (Ride ride : this) {
                sum += NumberUtils.roundDecimals(ride.percent * 10, 0);
            }
        }
        return sum / 10F;
    }

    /**
     * No other orders are consulted, so a negative id from the generator is kept as it is.
     */
    public void assignDefaultLabels(String groupLabel) {
        assignLabels(groupLabel, null, null);
    }

    /**
     * Gives new rides an id (below all negative ids already in use when the generator
     * returns a negative one) and numbers the labels from 1.
     */
    public void assignLabels(String groupLabel, OrderList groupOrders, MultiorderList ownOrders) {
        if (size() > 0) for (int k = 0; k < size(); k++) {
            Ride ride = get(k);
            // Only rides still at id 0 get a new id; other ids stay as they are.
            if (ride.rideId == 0) {
                int new_id = IdGenerator.nextId(ride.getTypeName());
                // A negative id is moved below every negative id among the other orders' rides.
                // Starting from -3 with others -3 and -5, it moves to -4 and then to -6. new_id
                // only falls, so every id it passed over stays above it.
                if (new_id < 0) {
                    if (groupOrders != null) {
                        for (Order order : groupOrders) {
                            if (order.rides != null && order.rides.size() > 0) {
                                for (Ride gRide : order.rides) {
                                    int otherId = gRide.rideId;
                                    if (otherId < 0 && otherId <= new_id) {
                                        new_id = otherId - 1;
                                    }
                                }
                            }
                        }
                    }
                    if (ownOrders != null) {
                        for (CallMedia rTask : ownOrders) {
                            if (rTask.media != null && rTask.media.rides != null && rTask.media.rides.size() > 0) {
                                for (Ride rRide : rTask.media.rides) {
                                    int otherId = rRide.rideId;
                                    if (otherId < 0 && otherId <= new_id) {
                                        new_id = otherId - 1;
                                    }
                                }
                            }
                        }
                    }
                }
                ride.rideId = new_id;
            }
            // Every ride is relabelled, not only new ones, so labels follow list position: group
            // label A gives A1, A2, A3. A null group label is formatted as the text null.
            ride.label = String.format("%s%s", groupLabel, ((k + 1)));
        }
    }

    public int sumPrimary(int groupId) {
        return sumPrimaryOfType(groupId, 0);
    }

    /**
     * Sums the primary amounts of the rides of the given category; 0 takes all rides.
     */
    public int sumPrimaryOfType(int groupId, int rideType) {
        // Category 0 is also the take-all value, so category 0 rides cannot be summed alone. The
        // int compound assignment truncates each step, so amounts 2.7 and 2.7 give 2 and then 4.
        int sum = 0;
        for (Ride ride : this) {
            if (rideType == 0 || ride.category == rideType) {
                Allocation allocation = ride.slots.findAllocation(ride.rideId, groupId);
                if (allocation != null) {
                    sum += allocation.primary;
                }
            }
        }
        return sum;
    }

    public int sumSecondary(int groupId) {
        return sumSecondaryOfType(groupId, 0);
    }

    /**
     * Sums the secondary amounts of the rides of the given category; 0 takes all rides.
     */
    public int sumSecondaryOfType(int groupId, int rideType) {
        // Same rules as sumPrimaryOfType, including truncation at each step, applied to the
        // secondary amounts.
        int sum = 0;
        for (Ride ride : this) {
            if (rideType == 0 || ride.category == rideType) {
                Allocation allocation = ride.slots.findAllocation(ride.rideId, groupId);
                if (allocation != null) {
                    sum += allocation.secondary;
                }
            }
        }
        return sum;
    }

    public void assignAll(TanzanitDatabase db, int order) {
        for (Ride ride: this) {
            // The order is stamped on each ride before insert, so the stored rows carry it.
            ride.order = order;
            ride.insert(db);
        }
    }

    /**
     * Returns null when the index is at or past the end of the list.
     */
    public Ride getRideAt(int index) {
        return (size() > index ? get(index) : null);
    }

    public void clearAllocations() {
        for (Ride ride: this) {
            // Drops the allocations of every group, not only one.
            ride.slots.clear();
        }
    }

    public void removeAllocationsFor(int groupId) {
        for (Ride ride: this) {
            // removeByGroup matches only slotIndex, so the group's allocations go whatever rideId
            // they carry.
            ride.slots.removeByGroup(groupId);
        }
    }

    /**
     * Zeroes the primary amount, and not the secondary, of status 1 rides that hold an allocation
     * for the group. It returns true if any was found, even one that was already zero.
     */
    public boolean resetFixedRides(int groupId) {
        int count = 0;
        for (Ride ride: this) {
            if (ride.status == 1) {
                Allocation ar = ride.slots.findAllocation(ride.rideId, groupId);
                if (ar != null) {
                    ar.primary = 0;
                    count++;
                }
            }
        }
        if (count > 0) {
            return true;
        }
        return false;
    }

    public boolean isComplete() {
        // An empty list counts as complete; otherwise the tenth-rounded shares must total exactly
        // 100, so three rides at 33.33 (99.9) are incomplete.
        return (size() <= 0 ? true : getTotalShare() == 100f);
    }

    /**
     * Returns false as soon as a ride not in status 1 has nothing allocated, true otherwise.
     */
    /**
     * True when no ride holds any primary or secondary amount of the balance.
     */
    public boolean isBalanceEmpty(int groupId) {
        for (Ride ride: this) {
            // A ride without slots is treated as holding nothing.
            if (ride.slots == null) {
                continue;
            }
            for (Allocation allocation : ride.slots) {
                // Any allocation with the group's slotIndex counts, whatever its rideId. Amounts
                // that cancel, such as 3 and -3, count as empty.
                if (allocation.slotIndex == groupId && (allocation.primary + allocation.secondary) != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isAllocationEmpty() {
        for (Ride ride: this) {
            if (ride.status == 1) {
                continue;
            }
            int sum = 0;
            // Sums across all groups, truncating at each step, so a ride holding only 0.5 totals 0
            // and makes the result false; an empty list gives true.
            for (Allocation allocation : ride.slots) {
                sum += (allocation.primary + allocation.secondary);
            }
            if (sum == 0) {
                return false;
            }
        }
        return true;
    }
}
