/*
 * Calendar event record that also persists itself. The no-argument wrappers deleteInTransaction,
 * cancel(), insertInTransaction and updateInTransaction each begin a transaction on the shared
 * TanzanitDatabase.instance. Each then calls its matching method that takes a database and commits
 * only when the returned count meets its rule. Those inner methods open no transaction, so they
 * can run inside one the caller already holds. copyFrom and copyFromBest fill document and address
 * fields from a Document, and the static isAllowed is a date check that needs no instance.
 */
package sk.alsato.tanzanit.model.calendar;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.call.CallDao;
import sk.alsato.tanzanit.event.store.EventDao;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.records.Document;
import sk.alsato.tanzanit.records.DocumentList;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.util.DateUtils;

public class CalendarEvent extends BaseRecord {
	
	public int type;
	public int state;
	public int stateUser;
	public int userId;
	public int ownerId;
	public int addressId;
	public double latitude;
	public double longitude;
	public String streetNumber;
	public String country;
	public String zip;
	public Date regTime;
	public Date modiTime;
	public String serverTime;
	public String personSpecCodes;
	public boolean persisted;
	public Occurrence slot;
	public int canSave;
	public int deleteFlag;
	public String userName;
	public boolean allowed;
	public boolean editable;
	public boolean lastOfDay;
	public int ordinal;
	public int overlap;
	public long sortTime;
	public String personName;
	public String label;
	public String positionNames;
	public String info;
	public String contactFirstName;
	public String contactLastName;
	public int reference;
	public int length;
	public int category;
	public int id;
	public int seq;
	public int registerId;
	public int personId;
	
	public Date date;
	public Date createdDate;
	public Date modifiedDate;
	public String name;
	public String tag;
	public int status;
	public int colorIndex;
	public String note;
	public int flags;
	public int priority;
	public boolean synced;
	public Date timeTo;
	public EventDetailList users;
	public EventLinkCollection registers;
	public Occurrence occurrence;
	public EventPersonList persons;
	public int kind;
	public int level;
	public String code;
	public String title;
	public String number;
	public String issuer;
	public String description;

	public long timestamp;
	public String comment;
	public double amount;
	public double tax;
	public String city;
	public String street;
	public boolean active;
	public boolean deleted;
	public boolean dirty;

	/**
	 * True only when AppPrefs.hasModule(2) holds and date is today or earlier. With a dueDate
	 * and a nonzero count, date also must not fall after dueDate moved forward by requestedCount
	 * counted days.
	 */
	public static boolean isAllowed(Date date, Date dueDate, int requestedCount) {
		boolean flag = false;
		
		if (AppPrefs.hasModule(2) && DateUtils.compareDays(date, new Date()) <= 0) {
			flag = true;
			// A negative requestedCount also enters here, but the loop below does not run, so date
			// is compared with dueDate itself.
			if (dueDate != null && requestedCount != 0) {
				Date realDate = dueDate;
				int remainingCount = requestedCount;
				
				// only days with a day-of-week index below 6 are counted
				while (remainingCount > 0) {
					// The day is advanced before it is tested, so dueDate itself is never counted.
					// Example: with requestedCount 1 and a next day of index 6, that day is
					// skipped and the loop stops on the following day with a lower index.
					realDate = DateUtils.addDays(realDate, 1);
					if (DateUtils.getDayOfWeek(realDate, true) < 6) {
						--remainingCount;
					}
				}
	        	// Only the upper bound is tested here; a date before dueDate still passes.
	        	if (DateUtils.compareDays(date, realDate) > 0) {
	        		flag = false;
				}
			}
		}
		return flag;
	}
	
	/**
	 * Commits only when delete returns exactly 1. Any other count, or an exception, rolls back,
	 * because endTransaction runs without setTransactionSuccessful.
	 */
	public int deleteInTransaction(boolean cleaned) {
		int count = -1;
		final TanzanitDatabase db = TanzanitDatabase.instance;
		db.getDatabase().beginTransaction();
        try {
        	// delete may remove the event's calls before the event row; both happen in this one
        	// transaction, so a rollback undoes the call removal too.
        	count = delete(cleaned, db);
        	if (count == 1) {
        		db.getDatabase().setTransactionSuccessful();
        	}
        }
        finally {
        	db.getDatabase().endTransaction();
        }
        return count;
	}

	/**
	 * When cleaned is true, calls with this event id are deleted first. The result is only
	 * deleteEvent's count, which the transactional wrapper checks against 1; this method opens no
	 * transaction.
	 */
	public int delete(boolean cleaned, TanzanitDatabase db) {
		int count = 0;
		if (cleaned) {
			final CallDao ct = new CallDao(db);
			ct.deleteByEventId(id);
		}
    	
		final EventDao et = new EventDao(db);
		count = et.deleteEvent(this);
    	return count;
	}

	/**
	 * Same commit rule as deleteInTransaction: only exactly one cancelled event commits, and
	 * otherwise the calls closed by cancel(db) are rolled back with it.
	 */
	public int cancel() {
		int count = 0;
		final TanzanitDatabase db = TanzanitDatabase.instance;
		db.getDatabase().beginTransaction();
		
        try {
        	count = cancel(db);
        	if (count == 1) {
        		db.getDatabase().setTransactionSuccessful();
        	}
        }
        finally {
        	db.getDatabase().endTransaction();
        }
        return count;
	}
	
	/**
	 * Closes this event's calls, then cancels the event; the returned count comes from cancelEvent
	 * alone, and no transaction is opened here.
	 */
	public int cancel(TanzanitDatabase db) {
		int count = 0;
		final CallDao ct = new CallDao(db);
		ct.closeCallsForEvent(id);
		
    	final EventDao et = new EventDao(db);
		count = et.cancelEvent(this);
		
    	return count;
	}

	public void copyFrom(Document doc) {
		// A null doc leaves every field unchanged.
		if (doc != null) {
			// Several source values land in two fields: number, issuer, comment, kind, amount and
			// tax are also copied to street, streetNumber, country, addressId, latitude and
			// longitude below.
			number = doc.number;
			issuer = doc.issuer;
			city = doc.city;
			street = doc.number;
			comment = doc.comment;
			kind = doc.kind;
			amount = doc.amount;
			tax = doc.tax;
			// The address DAOs fill the document as Street -> number, StreetNumber -> issuer,
			// Zip -> street, Country -> comment, AddressId -> kind, Latitude/Longitude ->
			// amount/tax; the event is stored, sent and shown under its own names.
			streetNumber = doc.issuer;
			zip = doc.street;
			country = doc.comment;
			addressId = doc.kind;
			latitude = doc.amount;
			longitude = doc.tax;
		}
	}
	
	/**
	 * Takes the first paid Document in list order; when docs is null, empty or has no paid entry,
	 * it falls back to doc, and a null doc then changes nothing.
	 */
	public void copyFromBest(Document doc, DocumentList docs) {
		boolean flag = false;
		if (docs != null && docs.size() > 0) {
			for (Document d : docs) {
				if (d.paid) {
					copyFrom(d);
					flag = true;
					break;
				}
			}
		}
		if (!flag) {
			copyFrom(doc);
		}
	}


	public String getTableName() {
		return "cal_Event";
	}

	/**
	 * Returns true whatever the persisted field holds.
	 */
	public boolean isPersisted() {
		return true;
	}

	/**
	 * Returns personId. When that is 0, it uses the first person's personId, and 0 when there
	 * are no persons.
	 */
	public int getPersonId() {
		int id = this.personId;
		if (id == 0 && persons != null && persons.size() > 0) {
			final EventPerson first = persons.getAt(0);
			id = first.personId;
		}
		return id;
	}
	
	/**
	 * Returns registerId. When that is 0, it uses the first register link's registerId, and 0 when
	 * registers is null or empty.
	 */
	public int getRegisterId() {
		int id = this.registerId;
		if (id == 0 && registers != null && registers.size() > 0) {
			final EventLink first = registers.getAt(0);
			id = first.registerId;
		}
		return id;
	}

	/**
	 * Commits on any nonzero count from addEvent, not only on 1 as the delete, cancel and update
	 * wrappers do.
	 */
	public int insertInTransaction() {
		int count = 0;
		final TanzanitDatabase db = TanzanitDatabase.instance;
		db.getDatabase().beginTransaction();
		
        try {
        	count = insert(db);
        	if (count != 0) {
        		db.getDatabase().setTransactionSuccessful();
        	}
        }
        finally {
        	db.getDatabase().endTransaction();
        }
        return count;
	}

	/**
	 * Opens no transaction and returns addEvent's result unchanged.
	 */
	public int insert(TanzanitDatabase db) {
		int count = 0;
		
    	final EventDao et = new EventDao(db);
		count = et.addEvent(this);
		
    	return count;
	}

	/**
	 * Commits only when update returns exactly 1.
	 */
	public int updateInTransaction() {
		int count = 0;
		final TanzanitDatabase db = TanzanitDatabase.instance;
		db.getDatabase().beginTransaction();
		
        try {
        	count = update(db);
        	if (count == 1) {
        		db.getDatabase().setTransactionSuccessful();
        	}
        }
        finally {
        	db.getDatabase().endTransaction();
        }
        return count;
	}

	/**
	 * Opens no transaction; the wrapper above commits only when this returns 1.
	 */
	public int update(TanzanitDatabase db) {
		int count = 0;
		
    	final EventDao et = new EventDao(db);
		count = et.updateEvent(this);
		
    	return count;
	}
}
