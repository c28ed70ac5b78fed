/*
 * A note on a call by a person, with text, author, kind, dates and an OrderList; it always reports
 * itself active and saves by inserting values through CallMultimediaDao.
 */
package sk.alsato.tanzanit.model2;

import java.util.Date;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.call.CallMultimediaDao;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.model3.OrderList;

public class CallNote extends BaseRecord {

	public int callId;
	public int personId;
	public Date createdDate, modifiedDate, deletedDate;
	public String text, author;
	public OrderList orders;
	public int kind;
	
	
	public boolean isActive() {
		return true;
	}

	public int save(TanzanitDatabase db) {
		return new CallMultimediaDao(db).insertValues(this);
	}
	
}
