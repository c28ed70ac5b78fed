/*
 * Keeps sl_PositionUser in step with the server. The fetched page is parsed by the saleline
 * PositionSync class, whose positions list holds Ticket records, and its endRowId, count and list
 * size feed currentPage, totalCount and pageCount. With a parse state of 0 and a sync state of 1,
 * deleted rows are removed and each Ticket is updated, or inserted when no row matched.
 */
package sk.alsato.tanzanit.sync5;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.saleline.PositionSync;
import sk.alsato.tanzanit.saleline.PositionUserDao;
import sk.alsato.tanzanit.schedule.Ticket;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class PositionUserSync extends EntitySync<Ticket> {
	public PositionUserSync(CatalogSyncRunner syncRunner) {
		super(syncRunner.sync);
		this.requestCode = 2025;
		tableName="sl_PositionUser";
	}

	@Override
	public void readEntityData(int row) throws IOException, ParserConfigurationException, JSONException, SAXException {
		String sUzivatelSync = SyncService.getEntity(requestCode, row);
		PositionSync p = new PositionSync();
		p.load(sUzivatelSync);
		ArrayList<Ticket> positionsSync = p.positions;
		currentPage = p.endRowId;
		totalCount = p.count;
		pageCount = positionsSync.size();
		if (p.state == 0)
		{
			if (syncState == 1) {
				if (p.deletedItems != null && p.deletedItems.size()>0)
					p.deletedItems.deleteFrom("sl_PositionUser");
				// An empty page still has its deletions applied above, but it creates no DAO and
				// opens no transaction.
				if (positionsSync.size() > 0)
				{
					processedCount += positionsSync.size();
					PositionUserDao positionDao = new PositionUserDao();
					positionDao.database.getDatabase().beginTransaction();
					int count = 0;
					try 
					{
						for (Ticket uzivatel : positionsSync)
						{
							if (positionDao.update(uzivatel)==0)
								positionDao.insert(uzivatel);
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
						// Both prepared statements are closed after the last transaction ends,
						// whether the loop completed or threw.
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
