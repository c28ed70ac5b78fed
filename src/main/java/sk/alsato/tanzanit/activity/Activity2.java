/*
 * Activity record holding project, schedule, progress, rating and outcome fields as public ints,
 * strings and dates. isValid accepts every instance, and a static helper tests whether a type code
 * is a final one.
 */
package sk.alsato.tanzanit.activity;

import sk.alsato.tanzanit.f.base.BaseRecord;

import java.util.Date;

public class Activity2 extends BaseRecord {
    public int id;
    public int projectId;
    public int typeCode;
    public String title;
    public Date startDate;
    public Date endDate;
    public int duration;
    public int progress;
    public int priority;
    public int owner;
    public int channel;
    public int rating;
    public Date dueDate;
    public int result;
    public Date closedDate;
    public int outcome;
    public boolean archived;
    public boolean excluded;
    public boolean selected;

    public boolean isValid() {
        return true;
    }

    /**
     * True only for type codes 1, 4, 5 and 6; any other value, including 0, returns false.
     */
    public static boolean isFinalType(int type) {
        return type == 1 || type == 4 || type == 5 || type == 6;
    }
}
