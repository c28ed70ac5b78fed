/*
 * Record carrying personId, eventId and routeId together with names, titles, contact details,
 * dates and an attached Document. save hands the record to EventPersonDao.insertValues with the
 * database it is given and opens no transaction. The caller therefore decides whether the insert
 * is committed.
 */
package sk.alsato.tanzanit.model.calendar;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.event.store.EventPersonDao;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.records.Document;

public class EventPerson extends BaseRecord {
	
	public int personId;
	public int typeId;
	public int titleBeforeId;
	public int titleAfterId;
	public String titleBefore;
	public String titleAfter;
	public String typeName;
	public Date regTime;
	public Date modiTime;
	public Date serverTime;
	public String personFirstName;
	public String personLastName;
	public int gender;
	public int maritalStatus;
	public int sequence;
	public int id;
	public int flags;
	
	public int eventId;
	public int routeId;
	public Date createdDate, modifiedDate, deletedDate;
	
	public String firstName;
	public String lastName;
	public int status;
	public int type;
	
	public String code;
	public String phone;
	public String email;
	public String address;
	public String note;
	
	public Document document;
	
	/**
	 * Returns the DAO's count unchanged.
	 */
	public int save(TanzanitDatabase db) {
		int count = 0;
		final EventPersonDao epd = new EventPersonDao(db);
    	count = epd.insertValues(this);
		return count;
	}

	public String getTableName() {
		return "cal_EventPerson";
	}

	/**
	 * Returns true whatever state the record is in.
	 */
	public boolean isPersisted() {
		return true;
	}
	

	
}
