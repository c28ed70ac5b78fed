/*
 * Dated visit row linked to a Person, stored by insertRow and updated by updateRow of
 * PersonRegisterDao2; isValid accepts every instance.
 */
package sk.alsato.tanzanit.records;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.dao2.PersonRegisterDao2;

public class Visit extends BaseRecord
{
    public int type;
    public Date dateFrom;
    public Date dateTo;
    public int priority;
    public Date dateCreated;
    public String note;
    public int count;
    public Person person;
    /**
     * Each call builds a fresh DAO and returns its result unchanged.
     */
    public int insert(final TanzanitDatabase tanzanitDatabase) {
        return new PersonRegisterDao2(tanzanitDatabase).insertRow(this);
    }

    public int update(final TanzanitDatabase tanzanitDatabase) {
        return new PersonRegisterDao2(tanzanitDatabase).updateRow(this);
    }

    public boolean isValid() {
        return true;
    }
}
