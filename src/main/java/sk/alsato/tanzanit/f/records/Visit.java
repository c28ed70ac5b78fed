/*
 * Flat record of a person's visit with reason, dates, doctor, note, group, brand, name, state,
 * address and image fields. VisitList sets selected by brandId, and VisitComparator orders visits
 * by name. isValid always returns true.
 */
package sk.alsato.tanzanit.f.records;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Visit extends BaseRecord {

    public int id;

    public int personId;

    public String reason;

    public Date date;

    public int typeId;

    public Date endDate;

    public int doctorId;

    public String note;

    public int groupId;

    /**
     * VisitList.markSelected matches on this field, not on id, so every visit that shares a
     * brandId with any picked visit is selected.
     */
    public int brandId;

    /**
     * Sort key of VisitComparator, compared ignoring case.
     */
    public String name;

    public int state;

    public Date regTime;

    public Date serverTime;

    public String label;

    public int kind;

    public int count;

    public int lineId;

    public String address;

    public String city;

    public int fileDataId;

    public String extension;

    public String imageKey;

    public int imageId;

    public boolean selected;

    public boolean isValid() {
        return true;
    }
}
