/*
 * Plain record of a letter with subject, date, type and validity end, plus group product, name,
 * state and registration and server times. isValid always returns true.
 */
package sk.alsato.tanzanit.f.records;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Letter extends BaseRecord {

    public int id;

    public String subject;

    public Date date;

    public int type;

    public Date validUntil;

    public int groupProductId;

    public String name;

    public int state;

    public Date regTime;

    public Date serverTime;

    public boolean isValid() {
        return true;
    }
}
