/*
 * Pulls one page of records for request code 2112 from the sync service, parses it, and mirrors it
 * into creg_BlockRegisterProduct. Deletions listed in the response are applied first. Then each
 * record is updated in place, or inserted when no row matched, committing in batches of 1000. The
 * page is written only when the response state is 0 and the sync is in state 1; otherwise fail is
 * called with 1 or 2.
 */
package sk.alsato.tanzanit.sync4;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.dao2.BlockRegisterProductDao;
import sk.alsato.tanzanit.dao2.BlockRegisterProductJson;
import sk.alsato.tanzanit.records.Event2;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class BlockRegisterProductSync extends EntitySync<Event2> {

	public BlockRegisterProductSync(
			RegistrationSyncRunner registrationSyncRunner) {
		super(registrationSyncRunner.session);
		requestCode = 2112;
		tableName = "creg_BlockRegisterProduct";
	}

	@Override
	public void readEntityData(int page) throws IOException, ParserConfigurationException, JSONException, SAXException  {
		String json = SyncService.getEntity(requestCode, page);
		BlockRegisterProductJson jsonBuilder = new BlockRegisterProductJson();
		jsonBuilder.load(json);
		ArrayList<Event2> blockRegisterProducts = jsonBuilder.blockRegisterProducts;
		// The paging counters are copied before any checks, so they hold this response's values
		// even when the page is rejected below.
		currentPage = jsonBuilder.endRowId;
		totalCount = jsonBuilder.pageSize;
		pageCount = blockRegisterProducts.size();
		if (jsonBuilder.state == 0) {
			if (syncState == 1) {
				if ((jsonBuilder.deletedItems != null)
						&& (jsonBuilder.deletedItems.size() > 0)) {
					jsonBuilder.deletedItems.deleteFrom("creg_BlockRegisterProduct");
				}
				if (blockRegisterProducts.size() > 0) {
					processedCount += blockRegisterProducts.size();
					BlockRegisterProductDao dao = new BlockRegisterProductDao();
					dao.database.getDb().beginTransaction();
					int i = 0;
					try {
						for (Event2 r : blockRegisterProducts) {
							// An update count of 0 means no stored row matched, so the record is
							// added as a new row.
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
						dao.releaseInsertStatement();
						dao.releaseUpdateStatement();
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
