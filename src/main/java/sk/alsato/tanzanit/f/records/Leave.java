/*
 * Plain record of a person's leave of a given type, starting on startDate, lasting a number of
 * days and ending on endDate. It also holds group, product, name and state fields. isValid always
 * returns true.
 */
package sk.alsato.tanzanit.f.records;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Leave extends BaseRecord {

    public int id;

    public int personId;

    public String type;

    /**
     * Dátum začiatku dovolenky
     */
    public Date startDate;

    /**
     * Počet dní dovolenky
     */
    public int days;

    /**
     * Dátum konca dovolenky
     */
    public Date endDate;

    public int groupId;
    public int groupProductId;
    public String name;
    public int state;
    public Date regTime;
    public Date serverTime;

    public boolean isValid() {
        return true;
    }
}
