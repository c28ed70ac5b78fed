/*
 * Synchronises sl_Target from paged server data. SaleLineTargetParser turns the text fetched for
 * requestCode and row into Reservation records in targets. SaleLineTargetDao writes each one with
 * updateTarget and falls back to insertTarget. The paging counters are refreshed from the parser
 * before any check, but writes need parse state 0 and sync state 1.
 */
package sk.alsato.tanzanit.sync5;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.saleline.SaleLineTargetDao;
import sk.alsato.tanzanit.saleline.SaleLineTargetParser;
import sk.alsato.tanzanit.schedule.Reservation;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class TargetSync extends EntitySync<Reservation> {
	public TargetSync(CatalogSyncRunner syncRunner) {
		super(syncRunner.sync);
		this.requestCode = 2029;
		tableName="sl_Target";
	}

	@Override
	public void readEntityData(int row) throws IOException, ParserConfigurationException, JSONException, SAXException {
		String sUzivatelSync = SyncService.getEntity(requestCode, row);
		SaleLineTargetParser p = new SaleLineTargetParser();
		p.load(sUzivatelSync);
		ArrayList<Reservation> targetsSync = p.targets;
		currentPage = p.endRowId;
		totalCount = p.count;
		pageCount = targetsSync.size();
		if (p.state == 0)
		{
			if (syncState == 1) {
				// The delete is skipped when deletedItems is null and when it is empty.
				if (p.deletedItems != null && p.deletedItems.size()>0)
					p.deletedItems.deleteFrom("sl_Target");
				if (targetsSync.size() > 0)
				{
					processedCount += targetsSync.size();
					SaleLineTargetDao targetDao = new SaleLineTargetDao();
					targetDao.database.getDatabase().beginTransaction();
					int count = 0;
					try 
					{
						for (Reservation uzivatel : targetsSync)
						{
							if (targetDao.updateTarget(uzivatel)==0)
								targetDao.insertTarget(uzivatel);
							if ((++count % 1000) == 0) {
								targetDao.database.getDatabase().setTransactionSuccessful();
								targetDao.database.getDatabase().endTransaction();
								targetDao.database.getDatabase().beginTransaction();
							}
						}
						targetDao.database.getDatabase().setTransactionSuccessful();
					}
					finally 
					{
						// This call pairs with the begin before the loop, or with the last begin
						// inside it, so the transaction opened for this page is ended before the
						// method returns.
						targetDao.database.getDatabase().endTransaction();
						targetDao.closeInsertStatement();
						targetDao.closeUpdateStatement();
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
