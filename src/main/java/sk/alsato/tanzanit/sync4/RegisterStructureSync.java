/*
 * Downloads register structure records, request code 1007, page by page into
 * reg_RegisterStructure. When a page arrives with state 0 while syncState is 1, it first removes
 * the rows named in its deleted items. It then updates each Seat with updateRow and inserts it
 * with insertRow when no row was changed. Writes are split into transactions of 1000 records.
 */
package sk.alsato.tanzanit.sync4;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.dao2.RegisterMasterJsonLoader;
import sk.alsato.tanzanit.dao2.RegisterStructureDao;
import sk.alsato.tanzanit.records.Seat;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class RegisterStructureSync extends EntitySync<Seat> {

	public RegisterStructureSync(RegistrationSyncRunner registrationSyncRunner) {
		super(registrationSyncRunner.session);
		requestCode = 1007;
		tableName = "reg_RegisterStructure";
	}

	@Override
	public void readEntityData(int page) throws IOException,
			ParserConfigurationException, JSONException, SAXException {
		String json = SyncService.getEntity(requestCode, page);
		RegisterMasterJsonLoader jsonBuilder = new RegisterMasterJsonLoader();
		jsonBuilder.load(json);
		ArrayList<Seat> masters = jsonBuilder.masters;
		currentPage = jsonBuilder.endRowId;
		totalCount = jsonBuilder.pageSize;
		pageCount = masters.size();
		// A rejected page writes nothing, but the paging fields set above still take this
		// response's values.
		if (jsonBuilder.state == 0) {
			if (syncState == 1) {
				if ((jsonBuilder.deletedItems != null)
						&& (jsonBuilder.deletedItems.size() > 0)) {
					jsonBuilder.deletedItems.deleteFrom("reg_RegisterStructure");
				}
				if (masters.size() > 0) {
					processedCount += masters.size();
					RegisterStructureDao dao = new RegisterStructureDao();
					dao.database.getDb().beginTransaction();
					int i = 0;
					try {
						for (Seat r : masters) {
							if (dao.updateRow(r) == 0) {
								dao.insertRow(r);
							}
							i++;
							// With exactly 1000 records, the loop commits at i = 1000 and opens a
							// fresh transaction, which the final setTransactionSuccessful then
							// commits empty. An exception leaves the open batch uncommitted when
							// endTransaction runs.
							if ((i % 1000) == 0) {
								dao.database.getDb().setTransactionSuccessful();
								dao.database.getDb().endTransaction();
								dao.database.getDb().beginTransaction();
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
