/*
 * Address row attached to a person through personKey and stored by delegating to PersonAddressDao;
 * isValid accepts every instance.
 */
package sk.alsato.tanzanit.records;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.dao2.PersonAddressDao;

public class Address extends BaseRecord
{
    public int typeCode;
    public String city;
    public String street;
    public Date dateFrom;
    public Date dateTo;
    public Date dateChecked;
    public boolean primary;
    public int personKey;
    public int sequence;
    public Document document;
    public String zip;
    /**
     * Returns whatever insertRow reports; AddressList.insertAll sets personKey before calling
     * this.
     */
    public int insert(final TanzanitDatabase tanzanitDatabase) {
        return new PersonAddressDao(tanzanitDatabase).insertRow(this);
    }
    public boolean isValid() {
        return true;
    }
}
