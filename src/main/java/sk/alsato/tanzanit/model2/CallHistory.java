/*
 * A call history entry keyed by callId and entryId with a VisitReport amount and a DocumentEntry
 * payer; it always reports itself active and saves through CallSampleDao.
 */
package sk.alsato.tanzanit.model2;

import java.util.Date;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.call.CallSampleDao;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.model.visit.VisitReport;

public class CallHistory extends BaseRecord {

	public int callId;
	public int entryId;
	public Date createdDate, modifiedDate, deletedDate;
	public VisitReport amount;
	public DocumentEntry payer;
	
	
	public boolean isActive() {
		return true;
	}

	public int save(TanzanitDatabase db) {
		return new CallSampleDao(db).save(this);
	}
	
}
