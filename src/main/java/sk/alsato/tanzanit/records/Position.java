/*
 * Position row of a person, inserted through PersonSpecDao; Person reads its title and
 * description, and PositionList reads its code.
 */
package sk.alsato.tanzanit.records;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.dao2.PersonSpecDao;

public class Position extends BaseRecord
{
    public int code;
    public Date dateFrom;
    public Date dateTo;
    public Date dateChecked;
    public String title;
    public String description;
    public boolean primary;
    public int rank;
    public int sequence;
    public int personKey;
    /**
     * PositionList.insertAll sets personKey before calling this.
     */
    public int insert(final TanzanitDatabase tanzanitDatabase) {
        return new PersonSpecDao(tanzanitDatabase).insertRow(this);
    }

    public boolean isValid() {
        return true;
    }
}
