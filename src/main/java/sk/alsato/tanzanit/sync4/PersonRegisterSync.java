/*
 * Synchronises person register data with the server in both directions. readEntityData downloads a
 * page for request code 2123 into creg_PersonRegister, upserting records with the DAO's compiled
 * statements in batches of 1000. syncPending uploads local records picked by a filter one at a
 * time through savePerson, which posts each to SaveCPersonRegister and, on success, either resets
 * the record's state or deletes it. syncPending sets syncState to 2, so any later readEntityData
 * call on this object goes to fail(2).
 */
package sk.alsato.tanzanit.sync4;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.dao2.PersonJsonLoader;
import sk.alsato.tanzanit.dao2.PersonRegisterDao;
import sk.alsato.tanzanit.records.Customer;
import sk.alsato.tanzanit.records.Tariff2;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class PersonRegisterSync extends EntitySync<Customer> {

	public PersonRegisterSync(RegistrationSyncRunner registrationSyncRunner) {
		super(registrationSyncRunner.session);
		requestCode = 2123;
		tableName = "creg_PersonRegister";
	}

	/**
	 * Sends one record and counts it as processed only when the reply state is 0. A failed reply
	 * is logged and reported through reportError rather than thrown, so syncPending moves on to
	 * the next record.
	 */
	private void savePerson(Customer r) throws IOException,
			ParserConfigurationException, JSONException, SAXException {
		String data = SyncService.postItem("SaveCPersonRegister",
				PersonJsonLoader.toJson(r));
		SyncResponse jsonBuilder = new PersonJsonLoader();
		jsonBuilder.load(data);
		if (jsonBuilder.state == 0) {
			processedCount++;
			if (r != null) {
				// A record whose stage is not 1 gets its state reset to 0 by kind and count. A
				// stage-1 record is deleted as a whole.
				if (r.stage != 1) {
					PersonRegisterDao dao = new PersonRegisterDao();
					dao.updateStateUser(r.kind, r.count, 0);
				} else {
					r.deleteInTransaction();
				}
			}
		} else {
			Log.e("TANZANIT", "Error SaveCPersonRegister: " + r.kind + "/" + r.count);
			Log.e("TANZANIT", jsonBuilder.state + "/" + jsonBuilder.errorMessage);
			reportError(2, jsonBuilder.errorMessage);
		}
	}

	@Override
	public void readEntityData(int page) throws IOException, ParserConfigurationException, JSONException, SAXException {
		String data = SyncService.getEntity(requestCode, page);
		PersonJsonLoader jsonBuilder = new PersonJsonLoader();
		jsonBuilder.load(data);
		ArrayList<Customer> persons = jsonBuilder.persons;
		currentPage = jsonBuilder.endRowId;
		totalCount = jsonBuilder.pageSize;
		pageCount = persons.size();
		if (jsonBuilder.state == 0) {
			if (syncState == 1) {
				if ((jsonBuilder.deletedItems != null)
						&& (jsonBuilder.deletedItems.size() > 0)) {
					jsonBuilder.deletedItems.deleteFrom("creg_PersonRegister");
				}
				if (persons.size() > 0) {
					processedCount += persons.size();
					PersonRegisterDao dao = new PersonRegisterDao();
					dao.database.getDb().beginTransaction();
					int i = 0;
					try {
						for (Customer p : persons) {
							// updateCompiled returning 0 means no row matched, so the person is
							// inserted.
							if (dao.updateCompiled(p) == 0) {
								dao.insertCompiled(p);
							}
							i++;
							if ((i % 1000) == 0) {
								dao.database.getDb().setTransactionSuccessful();
								dao.database.getDb().endTransaction();
								dao.database.getDb().beginTransaction();
							}
						}
						dao.database.getDb().setTransactionSuccessful();
					} finally {
						dao.database.getDb().endTransaction();
						dao.closeInsertStatement();
						dao.closeUpdateStatement();
					}
				}
			} else {
				fail(2);
			}
		} else {
			fail(1);
		}
	}


	/**
	 * Uploads pending local persons and stops early once isActive reports false; records already
	 * sent stay counted in processedCount. Progress is reported with 1 before each upload and with
	 * 2 when the loop ends.
	 */
	public void syncPending(int state) throws IOException,
			ParserConfigurationException, JSONException, SAXException {
		notifyProgress(processedCount, 1);
		syncState = 2;
		PersonRegisterDao dao = new PersonRegisterDao();
		dao.rowCount = 1;
		Tariff2 filter = new Tariff2();
		filter.tier = 1;
		// If state is 1, the filter sets version 1 instead. Otherwise it selects rows whose State
		// is not 1.
		if (state != 1)
			filter.subtitle = String.format("a.State != %s", 1);
		else
			filter.version = state;
		for (Customer r : dao.findByFilter(filter)) {
			if (!isActive()) {
				break;
			}
			notifyProgress(processedCount, 1);
			savePerson(r);

		}
		notifyProgress(processedCount, 2);
	}

}
