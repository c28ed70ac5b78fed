/*
 * Brings sl_Product up to date from paged server data. SaleLineProductSync parses the fetched text
 * into Voucher records held in products. SaleLineProductDao writes them through updateRow and
 * insertRow inside batched transactions. Pages with a non-zero parse state, or with a sync state
 * other than 1, are passed to fail instead of being written.
 */
package sk.alsato.tanzanit.sync5;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.saleline.SaleLineProductDao;
import sk.alsato.tanzanit.saleline.SaleLineProductSync;
import sk.alsato.tanzanit.schedule.Voucher;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class ProductSync extends EntitySync<Voucher> {
	public ProductSync(CatalogSyncRunner syncRunner) {
		super(syncRunner.sync);
		this.requestCode = 2034;
		tableName="sl_Product";
	}

	@Override
	public void readEntityData(int row) throws IOException, ParserConfigurationException, JSONException, SAXException {
		String sUzivatelSync = SyncService.getEntity(requestCode, row);
		SaleLineProductSync p = new SaleLineProductSync();
		p.load(sUzivatelSync);
		ArrayList<Voucher> positionsSync = p.products;
		currentPage = p.endRowId;
		totalCount = p.count;
		pageCount = positionsSync.size();
		if (p.state == 0)
		{
			if (syncState == 1) {
				if (p.deletedItems != null && p.deletedItems.size()>0)
					p.deletedItems.deleteFrom("sl_Product");
				if (positionsSync.size() > 0)
				{
					processedCount += positionsSync.size();
					SaleLineProductDao positionDao = new SaleLineProductDao();
					positionDao.database.getDatabase().beginTransaction();
					int count = 0;
					try 
					{
						for (Voucher uzivatel : positionsSync)
						{
							if (positionDao.updateRow(uzivatel)==0)
								positionDao.insertRow(uzivatel);
							// Committing and reopening every 1000 records bounds each transaction.
							// For example, a failure at record 1500 keeps the first 1000 records
							// and rolls back only records 1001 to 1500.
							if ((++count % 1000) == 0) {
								positionDao.database.getDatabase().setTransactionSuccessful();
								positionDao.database.getDatabase().endTransaction();
								positionDao.database.getDatabase().beginTransaction();
							}
						}
						positionDao.database.getDatabase().setTransactionSuccessful();
					}
					finally 
					{
						positionDao.database.getDatabase().endTransaction();
						positionDao.closeInsertStatement();
						positionDao.closeUpdateStatement();
					}
				}
			}
			else 
				fail(2);
		}	
		else
			fail(1);
	}

}
