/*
 * Mirrors the server's register specification records, request code 1005, into reg_RegisterSpec.
 * For each accepted page it deletes the rows the response marks as removed, then runs updateSpec
 * for every Task and falls back to insertSpec when nothing was updated. Writes happen inside
 * transactions that commit every 1000 records and once more after the last one.
 */
package sk.alsato.tanzanit.sync4;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.dao2.RegisterJson2;
import sk.alsato.tanzanit.dao2.RegisterSpecDao;
import sk.alsato.tanzanit.records.Task;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class RegisterSpecSync extends EntitySync<Task> {


	public RegisterSpecSync(RegistrationSyncRunner registrationSyncRunner) {
		super(registrationSyncRunner.session);
		requestCode = 1005;
		tableName = "reg_RegisterSpec";
	}

	@Override
	public void readEntityData(int page) throws IOException, ParserConfigurationException, JSONException, SAXException {
		String json = SyncService.getEntity(requestCode, page);
		RegisterJson2 jsonBuilder = new RegisterJson2();
		jsonBuilder.load(json);
		ArrayList<Task> registers = jsonBuilder.registers;
		currentPage = jsonBuilder.endRowId;
		totalCount = jsonBuilder.pageSize;
		pageCount = registers.size();
		// A page is stored only when both checks pass: a response state of 0 and syncState 1. A
		// bad response goes to fail(1) before syncState is looked at.
		if (jsonBuilder.state == 0) {
			if (syncState == 1) {
				if ((jsonBuilder.deletedItems != null)
						&& (jsonBuilder.deletedItems.size() > 0)) {
					jsonBuilder.deletedItems.deleteFrom("reg_RegisterSpec");
				}
				if (registers.size() > 0) {
					processedCount += registers.size();
					RegisterSpecDao dao = new RegisterSpecDao();
					dao.database.getDb().beginTransaction();
					int i = 0;
					try {
						for (Task r : registers) {
							if (dao.updateSpec(r) == 0) {
								dao.insertSpec(r);
							}
							i++;
							if ((i % 1000) == 0) {
								dao.database.getDb().setTransactionSuccessful();
								dao.database.getDb().endTransaction();
								dao.database.getDb().beginTransaction();
							}
						}
						// Marking success here covers the last partial batch, for example records
						// 1001 to 1500.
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
