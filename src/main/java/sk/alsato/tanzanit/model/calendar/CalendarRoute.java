/*
 * Route record that persists itself through RouteDao. Each no-argument method (delete, deactivate,
 * insert, update) begins a transaction on TanzanitDatabase.instance and calls its counterpart that
 * takes a database. It then commits or rolls back by the returned count. The counterparts open no
 * transaction, so callers can run them inside their own.
 */
package sk.alsato.tanzanit.model.calendar;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.event.store.RouteDao;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.model3.Order;

public class CalendarRoute extends BaseRecord {
	
	public int state;
	public int stateUser;
	public int userId;
	public Date regTime;
	public Date modiTime;
	public String serverTime;
	public boolean persisted;
	public EventLinkList registers;
	public boolean separatorVisible;
	public int id;
	public String name;
	public String description;
	public int colorIndex;
	public Date startDate, endDate;
	public int sortOrder;
	public boolean active;
	public int flags;
	public Order order;
	public EventOwnerList persons;
	public boolean hidden;
	
	/**
	 * Commits only when deleteFrom reports exactly one row; otherwise it rolls back.
	 */
	public int delete() {
		int count = 0;
		final TanzanitDatabase db = TanzanitDatabase.instance;
		db.getDatabase().beginTransaction();
		
        try {
        	count = deleteFrom(db);
        	if (count == 1) {
        		db.getDatabase().setTransactionSuccessful();
        	}
        }
        finally {
        	// Runs in finally so the transaction is closed even when deleteFrom throws; without a
        	// prior setTransactionSuccessful this rolls back, and the exception still propagates.
        	db.getDatabase().endTransaction();
        }
        return count;
	}
	
	/**
	 * Returns deleteRoute's count unchanged and opens no transaction.
	 */
	public int deleteFrom(TanzanitDatabase db) {
		int count = 0;
    	final RouteDao ct = new RouteDao(db);
    	count = ct.deleteRoute(this);
    	return count;
	}

	/**
	 * Commits only when deactivateIn reports exactly one row.
	 */
	public int deactivate() {
		int count = 0;
		final TanzanitDatabase db = TanzanitDatabase.instance;
		db.getDatabase().beginTransaction();
		
        try {
        	count = deactivateIn(db);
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
	 * Returns deactivateRoute's count unchanged; no transaction of its own.
	 */
	public int deactivateIn(TanzanitDatabase db) {
		int count = 0;
    	final RouteDao ct = new RouteDao(db);
    	count = ct.deactivateRoute(this);
    	return count;
	}


	public String getTableName() {
		return "cal_Route";
	}

	/**
	 * Commits on any nonzero count, not only 1, unlike delete, deactivate and update.
	 */
	public int insert() {
		int count = 0;
		final TanzanitDatabase db = TanzanitDatabase.instance;
		db.getDatabase().beginTransaction();
		
        try {
        	count = insertInto(db);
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
	 * Returns insertRoute's count unchanged; no transaction of its own.
	 */
	public int insertInto(TanzanitDatabase db) {
		int count = 0;
    	final RouteDao ct = new RouteDao(db);
    	count = ct.insertRoute(this);
    	return count;
	}

	/**
	 * Commits only when updateIn reports exactly one row; zero or several rows roll the change
	 * back.
	 */
	public int update() {
		int count = 0;
		final TanzanitDatabase db = TanzanitDatabase.instance;
		db.getDatabase().beginTransaction();
		
        try {
        	count = updateIn(db);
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
	 * Returns updateRoute's count unchanged; no transaction of its own.
	 */
	public int updateIn(TanzanitDatabase db) {
		int count = 0;
    	final RouteDao ct = new RouteDao(db);
    	count = ct.updateRoute(this);
    	return count;
	}


	/**
	 * Returns true whatever the persisted field holds.
	 */
	public boolean isPersisted() {
		return true;
	}

}
