/*
 * Fetches one page of district data, parses it into Lease records and merges them into
 * sl_PositionDistrict. The parser's paging figures are copied into the inherited counters first.
 * The page touches the database only when the parse state is 0 and the sync state is 1, and the
 * other combinations go to fail(1) or fail(2).
 */
package sk.alsato.tanzanit.sync5;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.saleline.PositionDistrictDao;
import sk.alsato.tanzanit.saleline.PositionDistrictParser;
import sk.alsato.tanzanit.schedule.Lease;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class PositionDistrictSync extends EntitySync<Lease> {
	public PositionDistrictSync(CatalogSyncRunner syncRunner) {
		super(syncRunner.sync);
		this.requestCode = 2026;
		tableName="sl_PositionDistrict";
	}

	@Override
	public void readEntityData(int row) throws IOException, ParserConfigurationException, JSONException, SAXException {
		String sUzivatelSync = SyncService.getEntity(requestCode, row);
		PositionDistrictParser p = new PositionDistrictParser();
		p.load(sUzivatelSync);
		ArrayList<Lease> positionsSync = p.records;
		currentPage = p.endRowId;
		totalCount = p.count;
		// These counters are set before the state checks, so a rejected page still reports its end
		// row, its total and its size.
		pageCount = positionsSync.size();
		if (p.state == 0)
		{
			if (syncState == 1) {
				if (p.deletedItems != null && p.deletedItems.size()>0)
					p.deletedItems.deleteFrom("sl_PositionDistrict");
				if (positionsSync.size() > 0)
				{
					processedCount += positionsSync.size();
					PositionDistrictDao positionDao = new PositionDistrictDao();
					positionDao.database.getDatabase().beginTransaction();
					int count = 0;
					try 
					{
						for (Lease uzivatel : positionsSync)
						{
							// A zero result from update is taken to mean that no row was changed,
							// so the record is inserted instead, which makes this an upsert.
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
