/*
 * Mirrors server data for sl_PositionStructure. readEntityData downloads the page selected by row,
 * parses it into Rental records, applies the page's deletions and then updates or inserts each
 * record. All writes go through one PositionStructureDao inside SQLite transactions, which are
 * committed every 1000 records and again at the end.
 */
package sk.alsato.tanzanit.sync5;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.saleline.PositionStructureDao;
import sk.alsato.tanzanit.saleline.PositionStructureParser;
import sk.alsato.tanzanit.schedule.Rental;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class PositionStructureSync extends EntitySync<Rental> {
	public PositionStructureSync(CatalogSyncRunner syncRunner) {
		super(syncRunner.sync);
		this.requestCode = 2023;
		tableName="sl_PositionStructure";
	}

	@Override
	public void readEntityData(int row) throws IOException, ParserConfigurationException, JSONException, SAXException {
		String sUzivatelSync = SyncService.getEntity(requestCode, row);
		PositionStructureParser p = new PositionStructureParser();
		p.load(sUzivatelSync);
		ArrayList<Rental> positionsSync = p.records;
		currentPage = p.endRowId;
		totalCount = p.count;
		pageCount = positionsSync.size();
		if (p.state == 0)
		{
			if (syncState == 1) {
				// Deletions are applied before the upserts, so a record that is listed as deleted
				// and also sent in the same page ends up present.
				if (p.deletedItems != null && p.deletedItems.size()>0)
					p.deletedItems.deleteFrom("sl_PositionStructure");
				if (positionsSync.size() > 0)
				{
					processedCount += positionsSync.size();
					PositionStructureDao positionDao = new PositionStructureDao();
					positionDao.database.getDatabase().beginTransaction();
					int count = 0;
					try 
					{
						for (Rental uzivatel : positionsSync)
						{
							if (positionDao.update(uzivatel)==0)
								positionDao.insert(uzivatel);
							// Example: with 2500 records, commits happen after the 1000th and the
							// 2000th, and the final 500 are committed by the call after the loop.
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
