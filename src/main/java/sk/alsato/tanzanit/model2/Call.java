/*
 * A call record with owner, contact, dates, status codes, coordinates and many child lists,
 * persisted through CallDao. insert stores the call with its relations, then links it to an event
 * through an Occurrence and updates that event's user state. delete and cancel run follow-up cache
 * work only when exactly one row changed, and deleteInTransaction wraps delete in a transaction on
 * the shared database instance.
 */
package sk.alsato.tanzanit.model2;

import java.util.ArrayList;
import java.util.Date;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.call.CallDao;
import sk.alsato.tanzanit.event.store.CallCache;
import sk.alsato.tanzanit.event.store.EventDao;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.model.calendar.Occurrence;

public class Call extends BaseRecord {
	
	public int id, ownerId;
	public String title, description, location;
	public DocumentEntry owner;
	public Date startDate, endDate, createdDate, lastSeenDate, reminderDate;
	public Date updatedDate;
	public boolean deleted, archived;
	public String number;
	public CallFile contact;
	public CallEntryList tags;
	public CallPersonList tasks;
	public QuantityList persons;
	public ShipmentList links;
	public InvoiceItemList notes;
	public CallNoteList files;
	public int kind, direction, duration, state, priority, result;
	public CallHistoryList history;
	public SurveyList items;
	public PromoList alarms;
	public MultiorderList events;
	
	public ArrayList<Integer> idList, idListB, idListC, idListD;

	public double longitude, latitude;
	
	public boolean isActive() {
		return true;
	}

	public int insert(TanzanitDatabase db, int eid) {
		int rows=0;
		// A zero from insertWithRelations skips the event link and is returned as is.
		if ((rows=new CallDao(db).insertWithRelations(this))!=0) {
			Occurrence r=new Occurrence();
			r.eventId=eid;
			// Links by this call's id as it stands after insertWithRelations has run.
			r.callId=id;
			if (r.save(db)!=0) {
				new EventDao(db).updateStateUser(eid,1);
			} else {
				// A failed Occurrence save makes insert report zero even though the call rows were
				// already inserted, and the event state is not updated.
				rows=0;
			}
		}
		return rows;
	}

	public String getTableName() {
		return "call_Call";
	}

	public int update(TanzanitDatabase db) {
		return new CallDao(db).updateCall(this);
	}

	public int cancel(boolean unlink, TanzanitDatabase db) {
		int rows=0;
		// unlinkEvents runs only when exactly one row changed and unlink is true.
		if ((rows=new CallDao(db).updateAndNotify(this))==1 && unlink) {
			new CallCache(db).unlinkEvents(id);
		}
		return rows;
	}

	public int deleteInTransaction(boolean deleteChildren, boolean deleteCache) {
		int rows=0;
		// Uses the shared static instance, not a database passed in by the caller.
		TanzanitDatabase db=TanzanitDatabase.instance;
		db.getDatabase().beginTransaction();
		try {
			rows=delete(db,deleteChildren,deleteCache);
			// Anything other than exactly one deleted call leaves the transaction unmarked, so
			// endTransaction rolls it back; an exception from delete also reaches endTransaction
			// through the finally block.
			if (rows==1) {
				db.getDatabase().setTransactionSuccessful();
			}
		}
		finally {
			db.getDatabase().endTransaction();
		}
		return rows;
	}

	public int delete(TanzanitDatabase db, boolean deleteChildren, boolean deleteCache) {
		int rows=0;
		// Cache entries for id are deleted only when exactly one row was affected and deleteCache is true.
		if ((rows=new CallDao(db).deleteCall(this,deleteChildren))==1) {
			if (deleteCache) new CallCache(db).deleteByCallId(id);
		}
		return rows;
	}

}
