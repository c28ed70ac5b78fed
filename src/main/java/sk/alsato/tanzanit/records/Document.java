/*
 * Document row with an optional Summary, persisted through AddressDao: insert uses insertRow and
 * update uses updateById.
 */
package sk.alsato.tanzanit.records;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.dao2.AddressDao;

public class Document extends BaseRecord
{
    public int kind;
    public String number;
    public String series;
    public String issuer;
    public Date dateIssued;
    public Date dateExpired;
    public int year;
    public double amount;
    public double tax;
    public String comment;
    public String reference;
    public Summary summary;
    public int status;
    public int month;

    public String city;
    public String street;
    public double total;
    public Date dateSigned;
    public int version;
    public int quantity;
    public boolean paid;

    /**
     * A fresh AddressDao is built per call and its result returned as is; Summary.buildSummary
     * reloads a Document by its kind through the same DAO when city is empty.
     */
    public int insert(final TanzanitDatabase tanzanitDatabase) {
        return new AddressDao(tanzanitDatabase).insertRow(this);
    }

    public int update(final TanzanitDatabase tanzanitDatabase) {
        return new AddressDao(tanzanitDatabase).updateById(this);
    }

    public boolean isValid() {
        return true;
    }
}
