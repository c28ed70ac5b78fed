/*
 * Mirrors sale records into camp_Sale. readEntityData fetches the page for request code 2048 at
 * localStartIndex, parses it with SaleParser and fills the paging fields. When the reader state is
 * 0 and syncState is 1, it deletes the listed rows and writes every ActivityTrip by
 * update-or-insert in batched transactions; other states call fail.
 */
package sk.alsato.tanzanit.sync.campaign;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.campaign.SaleParser;
import sk.alsato.tanzanit.campaign.SaleStore;
import sk.alsato.tanzanit.activity.ActivityTrip;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class SaleSync extends EntitySync<ActivityTrip>
{
	public SaleSync(UserListSyncRunner parent)
	{
		super(parent.session);
		requestCode = 2048;
		// deleteFrom below repeats this literal, so a rename needs both.
		tableName = "camp_Sale";
	}

	@Override
	public void readEntityData(int localStartIndex) throws IOException, ParserConfigurationException, JSONException, SAXException
	{
		String data = SyncService.getEntity(requestCode, localStartIndex);
		
		SaleParser reader = new SaleParser();
		reader.load(data);
		
		ArrayList<ActivityTrip> arrivals = reader.items;
		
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
					reader.deletedItems.deleteFrom("camp_Sale");
				}
				
				if(arrivals.size() > 0)
				{
					int writeCounter = 0;
					
					// Counts received items before writing; deletions are not counted.
					processedCount += arrivals.size();
					
					SaleStore dao = new SaleStore();

					dao.database.getDatabase().beginTransaction();
					
					try
					{
						for (ActivityTrip item : arrivals)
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
						
						// Commits the final partial batch; with 300 items this is the only commit.
						dao.database.getDatabase().setTransactionSuccessful();
					}
					finally
					{
						// Reached on success and on a thrown write; both dao statements are closed
						// here.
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
			// A nonzero reader state reports 1.
			fail(1);
		}		
	}
		
}
