/*
 * Applies the server's plans for request code 2117 to creg_Plan by comparing each one against the
 * first plan stored locally. Each plan is handled in its own transaction. A plan outside its
 * window can only remove the matching stored plan, while a plan inside its window updates the
 * stored plan or replaces it. Deleted items in the response are removed before any plan is
 * handled.
 */
package sk.alsato.tanzanit.sync4;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.dao2.PlanDao;
import sk.alsato.tanzanit.dao2.PlanJsonParser;
import sk.alsato.tanzanit.records.SessionList;
import sk.alsato.tanzanit.records.Ticket2;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;
import sk.alsato.tanzanit.util.DateUtils;

public class PlanSync extends EntitySync<Ticket2> {

	public PlanSync(RegistrationSyncRunner registrationSyncRunner) {
		super(registrationSyncRunner.session);
		requestCode = 2117;
		tableName = "creg_Plan";
	}

	@Override
	public void readEntityData(int page) throws IOException,
			ParserConfigurationException, JSONException, SAXException {
		String data = SyncService.getEntity(requestCode, page);
		PlanJsonParser jsonBuilder = new PlanJsonParser();
		jsonBuilder.load(data);
		ArrayList<Ticket2> plans = jsonBuilder.plans;
		currentPage = jsonBuilder.endRowId;
		totalCount = jsonBuilder.pageSize;
		pageCount = plans.size();
		if (jsonBuilder.state == 0) {
			if (syncState == 1) {
				if ((jsonBuilder.deletedItems != null)
						&& (jsonBuilder.deletedItems.size() > 0)) {
					jsonBuilder.deletedItems.deleteFrom("creg_Plan");
				}
				if (plans.size() > 0) {
					processedCount += plans.size();
					// The stored plan is queried again for each incoming plan, so each plan is
					// compared with the result of any insert or delete done for an earlier plan in
					// the same page.
					for (Ticket2 r: plans) {
						TanzanitDatabase db = TanzanitDatabase.instance;
						PlanDao dao = new PlanDao(db);
						Ticket2 current = null;
						SessionList row = dao.queryPlans(null);
						if (row.size()>0)
							current = row.getOrNull(0);
						db.getDb().beginTransaction();
						try {
							Date today = new Date();
							// A plan counts as out of window when compareDays(today, opened) gives
							// -1 or compareDays(today, closed) gives 1; any other pair of results
							// takes the else branch.
							if (DateUtils.compareDays(today, r.opened) == -1 || DateUtils.compareDays(today, r.closed) == 1) {
								// An out-of-window plan changes the table only when it matches the
								// current plan's number: the current plan is then deleted.
								if (current != null && current.number == r.number)
									current.delete(db);
							} else {
								if (current != null) {
									// An in-window plan with the same number as the current one is
									// updated. A different one makes the current plan be deleted
									// and the new one inserted.
									if (current.number == r.number)
										r.update(db);
									else {
										current.delete(db);
										r.insert(db);
									}
								} else {
									r.insert(db);
								}
							}
							// Each plan commits on its own, so a failure on one plan rolls back
							// only that plan's change.
							dao.database.getDb().setTransactionSuccessful();
						} finally {
							dao.database.getDb().endTransaction();
						}
					}
				}
			} else {
				fail(2);
			}
		} else {
			fail(1);
		}
	}

}
