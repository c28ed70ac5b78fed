/*
 * Downloads one page of campaign records with request code 2040, parses it with CampaignJsonLoader
 * and mirrors it into camp_Campaign. readEntityData fills the inherited paging fields from every
 * page. It deletes and upserts rows only when the loader state is 0 and syncState is 1, and
 * otherwise calls fail with 1 or 2.
 */
package sk.alsato.tanzanit.sync.campaign;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.campaign.CampaignDao;
import sk.alsato.tanzanit.campaign.CampaignJsonLoader;
import sk.alsato.tanzanit.activity.Activity2;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class CampaignSync extends EntitySync<Activity2>
{
	public CampaignSync(UserListSyncRunner parent)
	{
		super(parent.session);
		requestCode = 2040;
		// The literal passed to deleteFrom below repeats this name and must be changed with it.
		tableName = "camp_Campaign";
	}

	@Override
	public void readEntityData(int localStartIndex) throws IOException, ParserConfigurationException, JSONException, SAXException
	{
		String data = SyncService.getEntity(requestCode, localStartIndex);
		
		CampaignJsonLoader reader = new CampaignJsonLoader();
		reader.load(data);
		
		ArrayList<Activity2> arrivals = reader.campaigns;
		
		// Assigned before the state checks, so a page that fails still updates these fields.
		currentPage = reader.endRowId;
		totalCount = reader.pageSize;
		pageCount = arrivals.size();
		
		int loadState = reader.state;
		
		if (loadState == 0)
		{
			if (syncState == 1)
			{
				if (reader.deletedItems != null && reader.deletedItems.size() > 0)
				{
					// Deletions run before the upserts, so an item that is both listed as deleted
					// and sent in this page is written back.
					reader.deletedItems.deleteFrom("camp_Campaign");
				}
				
				if(arrivals.size() > 0)
				{
					int writeCounter = 0;
					
					processedCount += arrivals.size();
					
					CampaignDao dao = new CampaignDao();
								
					dao.database.getDatabase().beginTransaction();
					
					try
					{
						for (Activity2 item : arrivals)
						{
							// Try update only. If the update fails, do insert.
							if(dao.updateCampaign(item) == 0) dao.insertCampaign(item);
							
							// Ends and restarts the transaction every 1000 writes: 2500 items
							// commit after 1000 and after 2000, and the last 500 commit after the
							// loop.
							if (++writeCounter % 1000 == 0)
							{
								dao.database.getDatabase().setTransactionSuccessful();
								dao.database.getDatabase().endTransaction();
								dao.database.getDatabase().beginTransaction();
							}
						}
						
						dao.database.getDatabase().setTransactionSuccessful();
					}
					finally
					{
						dao.database.getDatabase().endTransaction();
						dao.closeInsertStatement();
						dao.closeUpdateStatement();
					}				
				}
			}
			else
			{
				fail(2);
			}
		}
		else
		{
			fail(1);
		}		
	}
}
