/*
 * Brings level transfer codes into camp_LevelTransferCode. readEntityData gets the page for
 * request code 2045 at localStartIndex, parses it with TransferCodeJsonReader into
 * ActivityReminder items and sets the paging fields. Only with reader state 0 and syncState 1 does
 * it apply deletions and then update-or-insert writes; any other combination calls fail.
 */
package sk.alsato.tanzanit.sync.campaign;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.campaign.TransferCodeDao;
import sk.alsato.tanzanit.campaign.TransferCodeJsonReader;
import sk.alsato.tanzanit.activity.ActivityReminder;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class LevelTransferCodeSync extends EntitySync<ActivityReminder>
{
	public LevelTransferCodeSync(UserListSyncRunner parent)
	{
		super(parent.session);
		// This is the code readEntityData sends to SyncService.
		requestCode = 2045;
		tableName = "camp_LevelTransferCode";
	}

	@Override
	public void readEntityData(int localStartIndex) throws IOException, ParserConfigurationException, JSONException, SAXException
	{
		String data = SyncService.getEntity(requestCode, localStartIndex);
			
		TransferCodeJsonReader reader = new TransferCodeJsonReader();
		reader.load(data);
		
		ArrayList<ActivityReminder> arrivals = reader.codes;
		
		currentPage = reader.endRowId;
		totalCount = reader.pageSize;
		// pageCount reflects only this page's items.
		pageCount = arrivals.size();
		
		int loadState = reader.state;
		
		if (loadState == 0)
		{
			if (syncState == 1)
			{
				if (reader.deletedItems != null && reader.deletedItems.size() > 0)
				{
					// Deletions are applied first, so the same page can delete a row and write it
					// back.
					reader.deletedItems.deleteFrom("camp_LevelTransferCode");
				}
				
				if(arrivals.size() > 0)
				{
					int writeCounter = 0;
					
					processedCount += arrivals.size();
					
					TransferCodeDao dao = new TransferCodeDao();

					// The transaction is begun before the try, so the finally block always has a
					// transaction to end.
					dao.database.getDatabase().beginTransaction();
					
					try
					{
						for (ActivityReminder item : arrivals)
						{
							// Try update only. If the update fails, do insert.
							if(dao.updateTransferCode(item) == 0) dao.insertTransferCode(item);
							
							if (++writeCounter % 1000 == 0)
							{
								dao.database.getDatabase().setTransactionSuccessful();
								dao.database.getDatabase().endTransaction();
								// Restarting here keeps each transaction to at most 1000 writes;
								// 1001 items give commits after item 1000 and after item 1001.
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
