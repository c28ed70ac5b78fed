/*
 * Syncs limit register records into camp_LimitRegister. readEntityData asks SyncService for
 * request code 2046 from localStartIndex, parses the reply with LimitRegisterParser and stores
 * paging data. When the reader state is 0 and syncState is 1, it deletes the listed rows and
 * writes each ActivityShift through LimitRegisterStore by update-or-insert, in transactions of up
 * to 1000 writes.
 */
package sk.alsato.tanzanit.sync.campaign;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.campaign.LimitRegisterParser;
import sk.alsato.tanzanit.campaign.LimitRegisterStore;
import sk.alsato.tanzanit.activity.ActivityShift;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class LimitRegisterSync extends EntitySync<ActivityShift>
{

	public LimitRegisterSync(UserListSyncRunner parent)
	{
		super(parent.session);
		requestCode = 2046;
		// Must stay equal to the literal passed to deleteFrom below.
		tableName = "camp_LimitRegister";
	}

	@Override
	public void readEntityData(int localStartIndex) throws IOException, ParserConfigurationException, JSONException, SAXException
	{
		String data = SyncService.getEntity(requestCode, localStartIndex);
		
		LimitRegisterParser reader = new LimitRegisterParser();
		reader.load(data);
		
		ArrayList<ActivityShift> arrivals = reader.items;
		
		currentPage = reader.endRowId;
		totalCount = reader.pageSize;
		// Item count of this page; assigned before the state checks.
		pageCount = arrivals.size();
		
		int loadState = reader.state;
		
		if (loadState == 0)
		{
			if (syncState == 1)
			{
				if (reader.deletedItems != null && reader.deletedItems.size() > 0)
				{
					reader.deletedItems.deleteFrom("camp_LimitRegister");
				}
				
				if(arrivals.size() > 0)
				{
					int writeCounter = 0;
					
					processedCount += arrivals.size();
					
					// A new store per page; its statements are closed in the finally block below.
					LimitRegisterStore dao = new LimitRegisterStore();

					dao.database.getDatabase().beginTransaction();
					
					try
					{
						for (ActivityShift item : arrivals)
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
						// Runs on success and on exceptions alike.
						dao.database.getDatabase().endTransaction();
						dao.closeInsertStatement();
						dao.closeUpdateStatement();
					}				
				}
			}
			else
			{
				// A syncState other than 1 reports 2 with no deletions or writes.
				fail(2);
			}
		}
		else
		{
			fail(1);
		}		
	}
	
}
