/*
 * Copies limit chain records into camp_LimitChain one page at a time. LimitChainJsonReader parses
 * the page for request code 2047 at localStartIndex, and the paging fields are set from it. Its
 * deletions and ActivityPeriod items are applied only when the reader state is 0 and syncState is
 * 1.
 */
package sk.alsato.tanzanit.sync.campaign;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.campaign.LimitChainDao;
import sk.alsato.tanzanit.campaign.LimitChainJsonReader;
import sk.alsato.tanzanit.activity.ActivityPeriod;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

/**
 * The type argument is the element type of the reader's chains list that gets written.
 */
public class LimitChainSync extends EntitySync<ActivityPeriod>
{
	public LimitChainSync(UserListSyncRunner parent)
	{
		super(parent.session);
		requestCode = 2047;
		tableName = "camp_LimitChain";
	}

	@Override
	public void readEntityData(int localStartIndex) throws IOException, ParserConfigurationException, JSONException, SAXException
	{
		String data = SyncService.getEntity(requestCode, localStartIndex);
		
		LimitChainJsonReader reader = new LimitChainJsonReader();
		reader.load(data);
		
		ArrayList<ActivityPeriod> arrivals = reader.chains;
		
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
					// Runs only for a non-null, non-empty deletion list.
					reader.deletedItems.deleteFrom("camp_LimitChain");
				}
				
				if(arrivals.size() > 0)
				{
					int writeCounter = 0;
					
					// Added before the writes, so it counts items even if a write later throws.
					processedCount += arrivals.size();
					
					LimitChainDao dao = new LimitChainDao();

					dao.database.getDatabase().beginTransaction();
					
					try
					{
						for (ActivityPeriod item : arrivals)
						{
							// Try update only. If the update fails, do insert.
							if(dao.updateLimitChain(item) == 0) dao.insertLimitChain(item);
							
							if (++writeCounter % 1000 == 0)
							{
								// Commits the current batch; 999 items never reach this branch and
								// are committed once after the loop.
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
			// A reader state other than 0 reports 1 and changes nothing.
			fail(1);
		}		
	}
}
