/*
 * Priced, dated row inserted by insertRow and updated by updateRow of HourDao; Reminder holds one
 * as its quote.
 */
package sk.alsato.tanzanit.records;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.dao2.HourDao;

public class Price extends BaseRecord
{
    public int code;
    public Date dateFrom;
    public Date dateTo;
    public double price;
    public int quantity;
    public double value;
    public int count;
    public Date dateCreated;
    /**
     * Each call builds a fresh HourDao and returns its result unchanged.
     */
    public int insert(final TanzanitDatabase tanzanitDatabase) {
        return new HourDao(tanzanitDatabase).insertRow(this);
    }

    public int update(final TanzanitDatabase tanzanitDatabase) {
        return new HourDao(tanzanitDatabase).updateRow(this);
    }

    public boolean isValid() {
        return true;
    }
}
