/*
 * Mirrors group records from the server into camp_Group, one page per readEntityData call. The
 * page comes from SyncService for request code 2041, and GroupJsonParser turns it into
 * ActivitySlot items plus a deletion list. Both are applied only when the reader state is 0 and
 * syncState is 1.
 */
package sk.alsato.tanzanit.sync.campaign;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.campaign.GroupDao;
import sk.alsato.tanzanit.campaign.GroupJsonParser;
import sk.alsato.tanzanit.activity.ActivitySlot;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class GroupSync extends EntitySync<ActivitySlot>
{

	public GroupSync(UserListSyncRunner parent)
	{
		super(parent.session);
		requestCode = 2041;
		// deleteFrom below uses the same literal; keep both in step.
		tableName = "camp_Group";
	}

	@Override
	public void readEntityData(int localStartIndex) throws IOException, ParserConfigurationException, JSONException, SAXException
	{
		String data = SyncService.getEntity(requestCode, localStartIndex);
		
		GroupJsonParser reader = new GroupJsonParser();
		reader.load(data);
		
		ArrayList<ActivitySlot> arrivals = reader.items;
		
		currentPage = reader.endRowId;
		totalCount = reader.pageSize;
		pageCount = arrivals.size();
		
		int loadState = reader.state;
		
		if (loadState == 0)
		{
			if (syncState == 1)
			{
				// Both a null list and an empty one skip the delete.
				if (reader.deletedItems != null && reader.deletedItems.size() > 0)
				{
					reader.deletedItems.deleteFrom("camp_Group");
				}
				
				if(arrivals.size() > 0)
				{
					int writeCounter = 0;
					
					// Counts only received items; deleted rows are not added.
					processedCount += arrivals.size();
					
					GroupDao dao = new GroupDao();

					dao.database.getDatabase().beginTransaction();
					
					try
					{
						for (ActivitySlot item : arrivals)
						{
							// Try update only. If the update fails, do insert.
							if(dao.update(item) == 0) dao.insert(item);
							
							// Batches of 1000 writes: 1200 items give one commit at 1000 and one
							// for the remaining 200 after the loop.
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
				// Any syncState but 1 ends the page with fail(2) without touching the table.
				fail(2);
			}
		}
		else
		{
			fail(1);
		}
	}
	
}
