/*
 * Synchronises sl_Promo with paged server data. PromoParser reads the text returned for
 * requestCode and row into Slot records, and PromoDao applies them. The parse state is checked
 * first and leads to fail(1), then the sync state is checked and leads to fail(2). Deletions and
 * upserts run only when both checks pass.
 */
package sk.alsato.tanzanit.sync5;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.saleline.PromoDao;
import sk.alsato.tanzanit.saleline.PromoParser;
import sk.alsato.tanzanit.schedule.Slot;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class PromoSync extends EntitySync<Slot> {
	public PromoSync(CatalogSyncRunner syncRunner) {
		super(syncRunner.sync);
		this.requestCode = 2032;
		tableName="sl_Promo";
	}

	@Override
	public void readEntityData(int row) throws IOException, ParserConfigurationException, JSONException, SAXException {
		String sUzivatelSync = SyncService.getEntity(requestCode, row);
		PromoParser p = new PromoParser();
		p.load(sUzivatelSync);
		ArrayList<Slot> positionsSync = p.promos;
		currentPage = p.endRowId;
		totalCount = p.count;
		pageCount = positionsSync.size();
		if (p.state == 0)
		{
			if (syncState == 1) {
				if (p.deletedItems != null && p.deletedItems.size()>0)
					p.deletedItems.deleteFrom("sl_Promo");
				if (positionsSync.size() > 0)
				{
					// This is counted before the transaction opens, so the total includes the
					// records of a page whose writes are later rolled back.
					processedCount += positionsSync.size();
					PromoDao positionDao = new PromoDao();
					positionDao.database.getDatabase().beginTransaction();
					int count = 0;
					try 
					{
						for (Slot uzivatel : positionsSync)
						{
							if (positionDao.update(uzivatel)==0)
								positionDao.insert(uzivatel);
							if ((++count % 1000) == 0) {
								positionDao.database.getDatabase().setTransactionSuccessful();
								positionDao.database.getDatabase().endTransaction();
								positionDao.database.getDatabase().beginTransaction();
							}
						}
						// Marks the last partial batch as successful. For 2345 records, this
						// commits the final 345 when endTransaction runs in the finally block.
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
