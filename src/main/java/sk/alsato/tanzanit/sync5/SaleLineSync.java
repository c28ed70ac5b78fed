/*
 * Loads sale lines from the server page by page into sl_SaleLine. The parsed Booking list drives
 * the write loop, while the parser's endRowId, count and list size become the inherited paging
 * fields. All database work for a page goes through one SaleLineDao, one transaction at a time,
 * and its insert and update statements are closed once the page is done.
 */
package sk.alsato.tanzanit.sync5;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.saleline.SaleLineDao;
import sk.alsato.tanzanit.saleline.SaleLineParser;
import sk.alsato.tanzanit.schedule.Booking;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class SaleLineSync extends EntitySync<Booking> {
	public SaleLineSync(CatalogSyncRunner syncRunner) {
		super(syncRunner.sync);
		this.requestCode = 2021;
		tableName="sl_SaleLine";
	}

	@Override
	public void readEntityData(int row) throws IOException, ParserConfigurationException, JSONException, SAXException {
		String sUzivatelSync = SyncService.getEntity(requestCode, row);
		SaleLineParser p = new SaleLineParser();
		p.load(sUzivatelSync);
		ArrayList<Booking> positionsSync = p.saleLines;
		currentPage = p.endRowId;
		totalCount = p.count;
		// pageCount is the size of this page, while totalCount is the count the parser reports.
		pageCount = positionsSync.size();
		if (p.state == 0)
		{
			if (syncState == 1) {
				if (p.deletedItems != null && p.deletedItems.size()>0)
					p.deletedItems.deleteFrom("sl_SaleLine");
				if (positionsSync.size() > 0)
				{
					processedCount += positionsSync.size();
					SaleLineDao positionDao = new SaleLineDao();
					positionDao.database.getDatabase().beginTransaction();
					int count = 0;
					try 
					{
						for (Booking uzivatel : positionsSync)
						{
							if (positionDao.update(uzivatel)==0)
								positionDao.insert(uzivatel);
							// The count is incremented before the test, so the first intermediate
							// commit follows the 1000th record, not the first.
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
