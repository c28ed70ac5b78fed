/*
 * Dated contact value of a person, stored and updated through BankAccountDao; isValid accepts
 * every instance.
 */
package sk.alsato.tanzanit.records;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.dao2.BankAccountDao;

public class Contact extends BaseRecord
{
    public Date dateTo;
    public Date dateChecked;
    public Date dateFrom;
    public int typeCode;
    public String contactValue;
    public int priority;
    public String note;
    public int personKey;
    /**
     * Both insert and update return the DAO's result unchanged, and a fresh DAO is built for each
     * call.
     */
    public int insert(final TanzanitDatabase tanzanitDatabase) {
        return new BankAccountDao(tanzanitDatabase).insertRow(this);
    }

    public int update(final TanzanitDatabase tanzanitDatabase) {
        return new BankAccountDao(tanzanitDatabase).updateRow(this);
    }

    public boolean isValid() {
        return true;
    }
}
