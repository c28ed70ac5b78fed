package sk.alsato.tanzanit.f.records;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

/**
 * Holds min, max and reference as plain numbers; nothing here checks value against them.
 */
public class Examination extends BaseRecord {

    public int id;

    public int personId;

    public String code;

    public Date date;

    public Date endDate;

    public int level;

    public Date createdAt;

    public int status;

    public String name;

    public double value;

    public int unitId;

    public String unit;

    public double min;

    public double max;

    public double reference;

    public boolean isEnabled() {
        return true;
    }
}
