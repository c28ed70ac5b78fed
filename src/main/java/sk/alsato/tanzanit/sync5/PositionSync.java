/*
 * Synchronises sl_Position from the server one page at a time. Each call uses the inherited
 * requestCode and the given row to fetch text from SyncService. PositionParser turns that text
 * into Event records, and the shared paging counters are updated before anything is written.
 * Writes happen only for parse state 0 and sync state 1.
 */
package sk.alsato.tanzanit.sync5;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.saleline.PositionDao;
import sk.alsato.tanzanit.saleline.PositionParser;
import sk.alsato.tanzanit.schedule.Event;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class PositionSync extends EntitySync<Event> {
	public PositionSync(CatalogSyncRunner syncRunner) {
		super(syncRunner.sync);
		this.requestCode = 2024;
		tableName="sl_Position";
	}

	@Override
	public void readEntityData(int row) throws IOException, ParserConfigurationException, JSONException, SAXException {
		String sUzivatelSync = SyncService.getEntity(requestCode, row);
		PositionParser p = new PositionParser();
		p.load(sUzivatelSync);
		ArrayList<Event> positionsSync = p.records;
		currentPage = p.endRowId;
		totalCount = p.count;
		pageCount = positionsSync.size();
		if (p.state == 0)
		{
			if (syncState == 1) {
				if (p.deletedItems != null && p.deletedItems.size()>0)
					p.deletedItems.deleteFrom("sl_Position");
				if (positionsSync.size() > 0)
				{
					// processedCount grows across calls, one page at a time, and is raised only
					// for pages that reach the write step.
					processedCount += positionsSync.size();
					PositionDao positionDao = new PositionDao();
					positionDao.database.getDatabase().beginTransaction();
					int count = 0;
					try 
					{
						for (Event uzivatel : positionsSync)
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
						// This runs even when update or insert throws. A transaction that was not
						// marked successful is rolled back here, and batches committed earlier
						// stay.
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
