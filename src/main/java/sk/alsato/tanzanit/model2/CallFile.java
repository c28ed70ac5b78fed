/*
 * A record attaching a file to a call, with dates and an InvoiceDraft; it always reports itself
 * active and saves through CallRegisterDao's saveNewRegister, returning its result.
 */
package sk.alsato.tanzanit.model2;

import java.util.Date;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.call.CallRegisterDao;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.model.invoice.InvoiceDraft;

public class CallFile extends BaseRecord {

	public int callId;
	public int fileId;
	public Date createdDate, modifiedDate, deletedDate;
	public InvoiceDraft invoice;
	
	
	public boolean isActive() {
		return true;
	}


	public int save(TanzanitDatabase db) {
		return new CallRegisterDao(db).saveNewRegister(this);
	}

}
