/*
 * A record attaching an Order to a call, with creation, change and deletion dates; isActive always
 * returns true.
 */
package sk.alsato.tanzanit.model2;

import java.util.Date;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.call.CallOrderDao;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.f.order.Order;

/**
 * Persists through CallOrderDao: deleteMedia calls delete, and insertMedia calls save.
 */
public class CallMedia extends BaseRecord {

	public int callId;
	public int mediaId;
	public Date createdDate, modifiedDate, deletedDate;
	public Order media;
	
	
	public boolean isActive() {
		return true;
	}
	
	/**
	 * Each call builds a new CallOrderDao and returns its delete result unchanged.
	 */
	public int deleteMedia(TanzanitDatabase db) {
		return new CallOrderDao(db).delete(this);
	}
	
	public int insertMedia(TanzanitDatabase db) {
		return new CallOrderDao(db).save(this);
	}

}
