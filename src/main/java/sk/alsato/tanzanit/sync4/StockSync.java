/*
 * Mirrors reg_Stock onto the server's stock data for request code 1011, one page per
 * readEntityData call. Once the response state and syncState checks pass, the rows listed in the
 * deleted items are dropped. Each Contract is then saved with updateStock, or with insertStock
 * when the update matched no row.
 */
package sk.alsato.tanzanit.sync4;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.dao2.StockDao;
import sk.alsato.tanzanit.dao2.StockJsonParser;
import sk.alsato.tanzanit.records.Contract;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class StockSync extends EntitySync<Contract> {

	public StockSync(RegistrationSyncRunner registrationSyncRunner) {
		super(registrationSyncRunner.session);
		requestCode = 1011;
		tableName = "reg_Stock";
	}

	@Override
	public void readEntityData(int page) throws IOException, ParserConfigurationException, JSONException, SAXException {
		String json = SyncService.getEntity(requestCode, page);
		StockJsonParser jsonBuilder = new StockJsonParser();
		jsonBuilder.load(json);
		ArrayList<Contract> stocks = jsonBuilder.stocks;
		currentPage = jsonBuilder.endRowId;
		totalCount = jsonBuilder.pageSize;
		pageCount = stocks.size();
		if (jsonBuilder.state == 0) {
			if (syncState == 1) {
				// Deleted items are applied before the upserts, so a record that is both deleted
				// and sent in the same page ends up stored.
				if ((jsonBuilder.deletedItems != null)
						&& (jsonBuilder.deletedItems.size() > 0)) {
					jsonBuilder.deletedItems.deleteFrom("reg_Stock");
				}
				if (stocks.size() > 0) {
					processedCount += stocks.size();
					StockDao dao = new StockDao();
					dao.database.getDb().beginTransaction();
					int i = 0;
					try {
						for (Contract r : stocks) {
							if (dao.updateStock(r) == 0) {
								dao.insertStock(r);
							}
							i++;
							// Batching limits each transaction to 1000 rows; for example, 3000
							// records commit three times in the loop and once more, with nothing
							// left, after it.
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
