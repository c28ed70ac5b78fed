/*
 * Rebuilds creg_StockProduct from the server's request code 2118 feed. The first page clears the
 * table, and every page then inserts its Stock records without trying an update, committing every
 * 1000 inserts. Per-row deletions are not applied; the clear at page 0 is what removes old rows.
 */
package sk.alsato.tanzanit.sync4;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.dao2.StockJsonParser2;
import sk.alsato.tanzanit.dao2.StockProductRepository;
import sk.alsato.tanzanit.records.Stock;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class StockProductSync extends EntitySync<Stock> {

	public StockProductSync(RegistrationSyncRunner registrationSyncRunner) {
		super(registrationSyncRunner.session);
		requestCode = 2118;
		tableName = "creg_StockProduct";
	}

	@Override
	public void readEntityData(int page) throws IOException,
			ParserConfigurationException, JSONException, SAXException {
		String data = SyncService.getEntity(requestCode, page);
		StockJsonParser2 jsonBuilder = new StockJsonParser2();
		jsonBuilder.load(data);
		ArrayList<Stock> stocks = jsonBuilder.stocks;
		currentPage = jsonBuilder.endRowId;
		totalCount = jsonBuilder.pageSize;
		pageCount = stocks.size();
		if (jsonBuilder.state == 0) {
			if (syncState == 1) {
				// An empty page skips both the clear and the count, so an empty first page leaves
				// the existing rows in place.
				if (stocks.size() > 0) {
					StockProductRepository dao = new StockProductRepository();
					if (page == 0){
						// the first page replaces all existing rows
						dao.deleteAll();
					}
					processedCount += stocks.size();
					dao.database.getDb().beginTransaction();
					int i = 0;
					try {
						for (Stock r : stocks) {
							dao.insert(r);
							i++;
							if ((i % 1000) == 0) {
								dao.database.getDb().setTransactionSuccessful();
								dao.database.getDb().endTransaction();
								dao.database.getDb().beginTransaction();
							}
						}
						dao.database.getDb().setTransactionSuccessful();
					} finally {
						// Only one statement is closed here because the loop only inserts.
						dao.closeStatement();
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
