/*
 * Stores page after page of Note2 records for request code 1013 in reg_Chain. Each call reads one
 * page, drops the rows named in the response's deleted items, and writes the rest by updating
 * first and inserting when the update touched no row. A nonzero response state leads to fail(1),
 * and a syncState other than 1 leads to fail(2).
 */
package sk.alsato.tanzanit.sync4;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.dao2.ChainDao;
import sk.alsato.tanzanit.dao2.ChainJsonParser;
import sk.alsato.tanzanit.records.Note2;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class ChainSync extends EntitySync<Note2> {

	public ChainSync(RegistrationSyncRunner registrationSyncRunner) {
		super(registrationSyncRunner.session);
		requestCode = 1013;
		tableName = "reg_Chain";
	}

	@Override
	public void readEntityData(int page) throws IOException, ParserConfigurationException, JSONException, SAXException {
		String json = SyncService.getEntity(requestCode, page);
		ChainJsonParser jsonBuilder = new ChainJsonParser();
		jsonBuilder.load(json);
		ArrayList<Note2> chains = jsonBuilder.chains;
		currentPage = jsonBuilder.endRowId;
		totalCount = jsonBuilder.pageSize;
		pageCount = chains.size();
		if (jsonBuilder.state == 0) {
			if (syncState == 1) {
				if ((jsonBuilder.deletedItems != null)
						&& (jsonBuilder.deletedItems.size() > 0)) {
					jsonBuilder.deletedItems.deleteFrom("reg_Chain");
				}
				if (chains.size() > 0) {
					// processedCount grows by the whole page size before any row is written, so it
					// counts records received rather than rows saved.
					processedCount += chains.size();
					ChainDao dao = new ChainDao();
					dao.database.getDb().beginTransaction();
					int i = 0;
					try {
						for (Note2 r : chains) {
							if (dao.update(r) == 0) {
								dao.insert(r);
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
						// The DAO's statements are closed before the last endTransaction, whether
						// the loop finished or threw.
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
