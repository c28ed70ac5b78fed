/*
 * Person row with its related lists, plus helpers that derive display and search strings from it
 * and persistence calls that delegate to PersonRepository. buildSubline and buildHeadline share a
 * lazy load of positions, so whichever runs first fills the list for the other and for later
 * calls. The three InTransaction methods wrap delete, update and insert in a transaction on the
 * shared TanzanitDatabase.instance, committing or rolling back by the returned count.
 */
package sk.alsato.tanzanit.records;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.model.invoice.Invoice;
import sk.alsato.tanzanit.model.invoice.InvoiceList;
import sk.alsato.tanzanit.dao2.PersonRepository;
import sk.alsato.tanzanit.dao2.PersonSpecDao;

public class Person extends BaseRecord
{
    public int typeId;
    public int personId;
    public String firstName;
    public String lastName;
    public String middleName;
    /**
     * Set by buildFullName from the first, middle and last name.
     */
    public String nameAscii;
    public String maidenName;
    public int titleBeforeId;
    public int titleAfterId;
    public String personalNumber;
    public String identityNumber;
    public int genderId;
    public int account;
    public Date birthDate;
    public String birthdayPlace;
    public Date regTime;
    public Date modiTime;
    public String requestNote;
    public String titleBeforeName;
    public int state;
    public String titleAfterName;
    public String genderName;
    public String typeName;
    public String maritalStatusName;
    public Document document;
    public int status;
    public boolean active;
    public float balance;
    public int category;
    public int rating;
    public Date serverTime;
    public BookingList2 contact;
    public PaymentList2 country;
    public TripList bankAccount;
    public AddressList addresses;
    /**
     * Loaded on demand by buildSubline or buildHeadline when null; once set it is reused, so later
     * database changes are not picked up until it is cleared.
     */
    public PositionList positions;
    public DocumentList documents;
    public Invoice photo;
    public InvoiceList signature;
    public Note3 profile;
    /**
     * Derived by buildSubline from position descriptions; null when no description is non-empty.
     */
    public String positionTitles;
    /**
     * Derived by buildHeadline from position titles; null when no title is non-empty.
     */
    public String specCodes;
    public String notes;
    public boolean selected;
    public int maritalStatusId;
    public void buildSubline() {
        // Reset first, so the field ends null when there are no positions or no position has a
        // description.
        this.positionTitles = null;
        if (this.positions == null) {
            final Tariff tariff = new Tariff();
            // The filter object carries the person id in its code field; this call uses the
            // no-argument PersonSpecDao constructor, unlike buildHeadline, which passes the
            // database.
            tariff.code = this.personId;
            this.positions = new PersonSpecDao().select(tariff, "a.Position");
        }
        if (this.positions.size() > 0) {
            final ArrayList<String> list = new ArrayList<String>();
            for (final Position position : this.positions) {
                if (!TextUtil.isEmpty(position.description)) {
                    list.add(position.description);
                }
            }
            if (list.size() > 0) {
                // Example: descriptions "A", empty and "B" give "A, B".
                this.positionTitles = TextUtils.join(", ", list);
            }
        }
    }
    /**
     * Same steps as buildSubline but collects title into specCodes instead.
     */
    public void buildHeadline(final TanzanitDatabase tanzanitDatabase) {

        this.specCodes = null;
        if (this.positions == null) {
            final Tariff tariff = new Tariff();
            tariff.code = this.personId;
            this.positions = new PersonSpecDao(tanzanitDatabase).select(tariff, "a.Position");
        }
        if (this.positions.size() > 0) {
            final ArrayList<String> list = new ArrayList<String>();
            for (final Position position : this.positions) {
                if (!TextUtil.isEmpty(position.title)) {
                    list.add(position.title);
                }
            }
            if (list.size() > 0) {
                this.specCodes = TextUtils.join(", ", list);
            }
        }
    }
    public void buildFullName() {
        final ArrayList<String> list = new ArrayList<String>();
        // Each non-empty part is converted by stripAccentsLower and kept in first, middle, last
        // order; with only first and last set, two parts are joined by one space, and with none
        // set the result is the empty string, not null.
        if (!TextUtil.isEmpty(this.firstName)) {
            list.add(TextUtil.stripAccentsLower(this.firstName));
        }
        if (!TextUtil.isEmpty(this.middleName)) {
            list.add(TextUtil.stripAccentsLower(this.middleName));
        }
        if (!TextUtil.isEmpty(this.lastName)) {
            list.add(TextUtil.stripAccentsLower(this.lastName));
        }
        this.nameAscii = TextUtils.join(" ", list);
    }
    public int delete(final TanzanitDatabase tanzanitDatabase) {
        return new PersonRepository(tanzanitDatabase).deletePerson(this);
    }

    /**
     * Runs delete in its own transaction on the shared instance. It commits only when the
     * result is exactly 1, and endTransaction otherwise rolls back.
     */
    public int deleteInTransaction() {
        // Uses the shared static instance, not a caller-supplied database; beginTransaction sits
        // outside the try, so endTransaction runs only after a transaction has begun.
        final TanzanitDatabase instance = TanzanitDatabase.instance;
        instance.getDatabase().beginTransaction();
        try {
            // If delete throws, finally still ends the transaction without marking it successful,
            // and the exception propagates.
            final int result = this.delete(instance);
            if (result == 1) {
                instance.getDatabase().setTransactionSuccessful();
            }
            return result;
        }
        finally {
            instance.getDatabase().endTransaction();
        }
    }
    /**
     * Same form as the names passed to IdGenerator.nextId in AddressList and ReminderList.
     */
    public String getKey() {
        return "reg_Person";
    }

    public int update(final TanzanitDatabase tanzanitDatabase) {
        return new PersonRepository(tanzanitDatabase).updateWithRelated(this);
    }
    /**
     * Same pattern around updateWithRelated: it commits only on a result of exactly 1.
     */
    public int updateInTransaction() {
        final TanzanitDatabase instance = TanzanitDatabase.instance;
        instance.getDatabase().beginTransaction();
        try {
            final int result = this.update(instance);
            if (result == 1) {
                instance.getDatabase().setTransactionSuccessful();
            }
            return result;
        }
        finally {
            instance.getDatabase().endTransaction();
        }
    }
    public int insert(final TanzanitDatabase tanzanitDatabase) {
        return new PersonRepository(tanzanitDatabase).insertWithRelated(this);
    }
    /**
     * Unlike deleteInTransaction and updateInTransaction, any non-zero result commits, so a count
     * above 1 is kept too.
     */
    public int insertInTransaction() {
        final TanzanitDatabase instance = TanzanitDatabase.instance;
        instance.getDatabase().beginTransaction();
        try {
            final int result = this.insert(instance);
            // Example: 0 rolls back, while 1, 3 or even -1 commits, since only zero counts as
            // failure.
            if (result != 0) {
                instance.getDatabase().setTransactionSuccessful();
            }
            return result;
        }
        finally {
            instance.getDatabase().endTransaction();
        }
    }
    public boolean isValid() {
        return true;
    }
}
