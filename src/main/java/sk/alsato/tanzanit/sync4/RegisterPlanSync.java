/*
 * Loads register-plan rows for request code 2113 into creg_RegisterPlan, keeping only the rows
 * that belong to the locally stored plan. The plan is read once per page from PlanDao by taking
 * the first row of queryPlans. Each Product whose id equals that plan's number is updated, or
 * inserted if no row matched. Rows listed as deleted in the response are removed first, whatever
 * plan they belong to.
 */
package sk.alsato.tanzanit.sync4;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.dao2.PlanDao;
import sk.alsato.tanzanit.dao2.RegisterPlanDao;
import sk.alsato.tanzanit.dao2.RegisterPlanJsonParser;
import sk.alsato.tanzanit.records.Product;
import sk.alsato.tanzanit.records.SessionList;
import sk.alsato.tanzanit.records.Ticket2;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class RegisterPlanSync extends EntitySync<Product> {

	public RegisterPlanSync(RegistrationSyncRunner registrationSyncRunner) {
		super(registrationSyncRunner.session);
		requestCode = 2113;
		tableName = "creg_RegisterPlan";
	}

	@Override
	public void readEntityData(int page) throws IOException,
			ParserConfigurationException, JSONException, SAXException {
		String data = SyncService.getEntity(requestCode, page);
		RegisterPlanJsonParser jsonBuilder = new RegisterPlanJsonParser();
		jsonBuilder.load(data);
		ArrayList<Product> registerPlans = jsonBuilder.registerPlans;
		currentPage = jsonBuilder.endRowId;
		totalCount = jsonBuilder.pageSize;
		pageCount = registerPlans.size();
		if (jsonBuilder.state == 0) {
			if (syncState == 1) {
				if ((jsonBuilder.deletedItems != null)
						&& (jsonBuilder.deletedItems.size() > 0)) {
					jsonBuilder.deletedItems.deleteFrom("creg_RegisterPlan");
				}
				if (registerPlans.size() > 0) {
					// processedCount adds the full page even though rows for other plans are
					// skipped, and so is every row when no plan is stored.
					processedCount += registerPlans.size();
					PlanDao planDao = new PlanDao();
					Ticket2 plan = null;
					SessionList row = planDao.queryPlans(null);
					if ((row.size() > 0))
						plan = row.getOrNull(0);

					RegisterPlanDao dao = new RegisterPlanDao();
					dao.database.getDb().beginTransaction();
					int i = 0;
					try {
						for (Product r : registerPlans) {
							if (plan != null && r.id == plan.number) {
								if (dao.updatePlan(r) == 0) {
									dao.insertPlan(r);
								}
								// Only written rows advance i, so a batch commits after every 1000
								// matching rows, not every 1000 received.
								i++;
								if ((i % 1000) == 0) {
									dao.database.getDb().setTransactionSuccessful();
									dao.database.getDb().endTransaction();
									dao.database.getDb().beginTransaction();
								}
							}
						}
						dao.database.getDb().setTransactionSuccessful();
					} finally {
						dao.closeInsertStatement();
						dao.closeUpdateStatement();
						dao.database.getDb().endTransaction();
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
