/*
 * Dated reminder row of a person with an optional Price quote, inserted through RegisterHourDao.
 */
package sk.alsato.tanzanit.records;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.dao2.RegisterHourDao;

public class Reminder extends BaseRecord
{
    public Date dateEnd;
    public Date dateNotify;
    public String message;
    public boolean enabled;
    public Price quote;
    public Date dateStart;
    public int hour;
    public int personKey;
    /**
     * ReminderList.insertAll sets personKey before calling this.
     */
    public int insert(final TanzanitDatabase tanzanitDatabase) {
        return new RegisterHourDao(tanzanitDatabase).insertRow(this);
    }
    public boolean isValid() {
        return true;
    }
}
