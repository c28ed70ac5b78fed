/*
 * Order record of many public fields whose isValid accepts it only when both kind and count are
 * positive.
 */
package sk.alsato.tanzanit.records;

import java.util.Date;
import sk.alsato.tanzanit.f.base.BaseRecord;

public class Order extends BaseRecord {
    public int row;
    public String respondent;
    public double total;
    public Date startDate;
    public int column;
    public String title;
    public int stage;
    public Date createdDate;
    public int flags;
    public int priority;
    public int seats;
    public int count;
    public int kind;
    public Date endDate;
    public String recipient;
    public int adults;
    public String code;
    public int children;
    public int sessions;
    public int infants;
    public String remark;
    public String owner;
    public int guests;

    /**
     * Example: kind 2 with count 0 fails the second test and returns false; no other field is
     * checked.
     */
    public boolean isValid() {
        if (this.kind <= 0) return false;
        if (this.count <= 0) return false;
        return true;
    }
}
