package sk.alsato.tanzanit.f.records;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Letter extends BaseRecord {

    public int id;

    public String subject;

    public Date date;

    public int type;

    public Date validUntil;

    /**
     * Always true; validUntil plays no part in whether a letter is enabled.
     */
    public boolean isEnabled() {
        return true;
    }
}
