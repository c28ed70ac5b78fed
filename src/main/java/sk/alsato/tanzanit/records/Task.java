/*
 * Dated task row of a person, inserted through RegisterSpecDao.insertValues; isValid accepts every
 * instance.
 */
package sk.alsato.tanzanit.records;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.dao2.RegisterSpecDao;

public class Task extends BaseRecord
{
    public Date dateDue;
    public Date dateStart;
    public String title;
    public int typeCode;
    public String comment;
    public int personKey;
    public Date dateDone;
    public boolean done;
    /**
     * Builds a fresh DAO per call and returns its result unchanged.
     */
    public int insert(final TanzanitDatabase tanzanitDatabase) {
        return new RegisterSpecDao(tanzanitDatabase).insertValues(this);
    }

    public boolean isValid() {
        return true;
    }
}
