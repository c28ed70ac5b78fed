/*
 * Merges one page of profile data into sl_Profile. readEntityData gets the page from SyncService,
 * loads it into SaleLineProfileSync and records the paging numbers. It then deletes the rows
 * listed as removed and upserts each Item through SaleLineProfileDao inside batched transactions.
 * Nothing is written unless the parse state is 0 and the sync state is 1.
 */
package sk.alsato.tanzanit.sync5;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.saleline.SaleLineProfileDao;
import sk.alsato.tanzanit.saleline.SaleLineProfileSync;
import sk.alsato.tanzanit.schedule.Item;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class ProfileSync extends EntitySync<Item> {
	public ProfileSync(CatalogSyncRunner syncRunner) {
		super(syncRunner.sync);
		this.requestCode = 2033;
		tableName="sl_Profile";
	}

	@Override
	public void readEntityData(int row) throws IOException, ParserConfigurationException, JSONException, SAXException {
		String sUzivatelSync = SyncService.getEntity(requestCode, row);
		SaleLineProfileSync p = new SaleLineProfileSync();
		p.load(sUzivatelSync);
		ArrayList<Item> positionsSync = p.profiles;
		currentPage = p.endRowId;
		totalCount = p.count;
		pageCount = positionsSync.size();
		if (p.state == 0)
		{
			// A sync state other than 1 leads to fail(2) even though the page parsed, and both the
			// deletions and the upserts are skipped.
			if (syncState == 1) {
				if (p.deletedItems != null && p.deletedItems.size()>0)
					p.deletedItems.deleteFrom("sl_Profile");
				if (positionsSync.size() > 0)
				{
					processedCount += positionsSync.size();
					SaleLineProfileDao positionDao = new SaleLineProfileDao();
					positionDao.database.getDatabase().beginTransaction();
					int count = 0;
					try 
					{
						for (Item uzivatel : positionsSync)
						{
							// A result of 0 from updateRow is taken as no matching row, so
							// insertRow adds the record; any other result leaves the update in
							// place.
							if (positionDao.updateRow(uzivatel)==0)
								positionDao.insertRow(uzivatel);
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
