/*
 * Links a person to a call with status, role, phone, note, dates and a ReadingRecord; it always
 * reports itself active and saves through PromoViewDao's saveNewView.
 */
package sk.alsato.tanzanit.model2;

import java.util.Date;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.call.PromoViewDao;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.model5.ReadingRecord;

public class CallPerson extends BaseRecord {

	public int callId;
	public int personId;
	public int status;
	public Date createdDate, modifiedDate, startDate;
	public String phone, note;
	public ReadingRecord person;
	public int role;
	
	
	public boolean isActive() {
		return true;
	}

	
	public int save(TanzanitDatabase db) {
		return new PromoViewDao(db).saveNewView(this);
	}


	
}
