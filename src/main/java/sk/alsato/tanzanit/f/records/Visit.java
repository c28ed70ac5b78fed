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

    /**
     * Always true, so every visit counts as enabled.
     */
    public boolean isEnabled() {
        return true;
    }
}
