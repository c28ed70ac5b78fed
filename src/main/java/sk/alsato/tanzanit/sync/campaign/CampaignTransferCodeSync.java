/*
 * Fetches one page of campaign transfer codes with request code 2044, parses it with
 * CampaignTransferCodeJsonParser and applies it to camp_CampaignTransferCode. For the page at
 * localStartIndex it records paging data. If parsing gave state 0 and syncState is 1, it removes
 * the listed deletions and writes each ActivityTask by update-or-insert in batched transactions.
 */
package sk.alsato.tanzanit.sync.campaign;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.campaign.CampaignTransferCodeDao;
import sk.alsato.tanzanit.campaign.CampaignTransferCodeJsonParser;
import sk.alsato.tanzanit.activity.ActivityTask;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class CampaignTransferCodeSync extends EntitySync<ActivityTask>
{

	public CampaignTransferCodeSync(UserListSyncRunner parent)
	{
		super(parent.session);
		requestCode = 2044;
		tableName = "camp_CampaignTransferCode";
	}

	@Override
	public void readEntityData(int localStartIndex)  throws IOException, ParserConfigurationException, JSONException, SAXException
	{
		String data = SyncService.getEntity(requestCode, localStartIndex);
		
		CampaignTransferCodeJsonParser reader = new CampaignTransferCodeJsonParser();
		reader.load(data);
		
		ArrayList<ActivityTask> arrivals = reader.items;
		
		currentPage = reader.endRowId;
		totalCount = reader.pageSize;
		// Size of this page only, not of the whole sync.
		pageCount = arrivals.size();
		
		int loadState = reader.state;
		
		if (loadState == 0)
		{
			if (syncState == 1)
			{
				if (reader.deletedItems != null && reader.deletedItems.size() > 0)
				{
					reader.deletedItems.deleteFrom("camp_CampaignTransferCode");
				}
				
				if(arrivals.size() > 0)
				{
					int writeCounter = 0;
					
					// Added before any write, so a page whose writes throw is still counted.
					processedCount += arrivals.size();
					
					CampaignTransferCodeDao dao = new CampaignTransferCodeDao();

					dao.database.getDatabase().beginTransaction();
					
					try
					{
						for (ActivityTask item : arrivals)
						{
							// Try update only. If the update fails, do insert.
							if(dao.update(item) == 0) dao.insert(item);
							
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
						// Runs even when a write throws, ending the open transaction and closing
						// the dao's insert and update statements.
						dao.database.getDatabase().endTransaction();
						dao.closeInsertStatement();
						dao.closeUpdateStatement();
					}				
				}
			}
			else
			{
				// A syncState other than 1 reports 2 and leaves the table as it was.
				fail(2);
			}
		}
		else
		{
			// A nonzero parser state reports 1; nothing is deleted or written.
			fail(1);
		}		
	}
		
}
