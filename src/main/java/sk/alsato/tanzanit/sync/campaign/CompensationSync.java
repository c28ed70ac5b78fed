/*
 * Syncs compensation records. One call to readEntityData fetches the page for request code 2049 at
 * localStartIndex and parses it with CompensationJsonParser. When the parse state is 0 and
 * syncState is 1, it applies deletions and update-or-insert writes of ActivityEvent items to
 * camp_Compensation. Paging fields are set from every page, whether or not it succeeds.
 */
package sk.alsato.tanzanit.sync.campaign;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.campaign.CompensationDao;
import sk.alsato.tanzanit.campaign.CompensationJsonParser;
import sk.alsato.tanzanit.activity.ActivityEvent;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class CompensationSync extends EntitySync<ActivityEvent>
{
	/**
	 * Takes the session of the parent runner; requestCode chooses what SyncService returns for
	 * this class.
	 */
	public CompensationSync(UserListSyncRunner parent)
	{
		super(parent.session);
		requestCode = 2049;
		tableName = "camp_Compensation";
	}

	@Override
	public void readEntityData(int localStartIndex)  throws IOException, ParserConfigurationException, JSONException, SAXException
	{
		String data = SyncService.getEntity(requestCode, localStartIndex);
		
		CompensationJsonParser reader = new CompensationJsonParser();
		// The whole page is parsed before any table change is made.
		reader.load(data);
		
		ArrayList<ActivityEvent> arrivals = reader.items;
		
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
					reader.deletedItems.deleteFrom("camp_Compensation");
				}
				
				// An empty page creates no dao and opens no transaction.
				if(arrivals.size() > 0)
				{
					int writeCounter = 0;
					
					processedCount += arrivals.size();
					
					CompensationDao dao = new CompensationDao();

					dao.database.getDatabase().beginTransaction();
					
					try
					{
						for (ActivityEvent item : arrivals)
						{
							// Try update only. If the update fails, do insert.
							if(dao.update(item) == 0) dao.insert(item);
							
							// With exactly 3000 items the third batch commits at 3000 and a new,
							// empty transaction is opened, which the code after the loop then
							// ends.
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
