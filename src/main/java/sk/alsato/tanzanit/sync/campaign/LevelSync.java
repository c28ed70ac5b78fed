/*
 * Loads level records page by page. readEntityData requests request code 2042 from localStartIndex
 * and reads the reply with LevelJsonReader into ActivityRoute items. When the reader state is 0
 * and syncState is 1, it removes deleted rows and upserts the page into camp_Level within batched
 * transactions.
 */
package sk.alsato.tanzanit.sync.campaign;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.campaign.LevelDao;
import sk.alsato.tanzanit.campaign.LevelJsonReader;
import sk.alsato.tanzanit.activity.ActivityRoute;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class LevelSync extends EntitySync<ActivityRoute>
{

	public LevelSync(UserListSyncRunner parent)
	{
		super(parent.session);
		requestCode = 2042;
		tableName = "camp_Level";
	}

	@Override
	public void readEntityData(int localStartIndex) throws IOException, ParserConfigurationException, JSONException, SAXException
	{

		String data = SyncService.getEntity(requestCode, localStartIndex);
		
		LevelJsonReader reader = new LevelJsonReader();
		reader.load(data);
		
		ArrayList<ActivityRoute> pageLevels = reader.levels;
		
		currentPage = reader.endRowId;
		totalCount = reader.pageSize;
		// Counts this page's items; set even when the page is then rejected.
		pageCount = pageLevels.size();
		
		
		int loadState = reader.state;
		
		if (loadState == 0)
		{
			if (syncState == 1)
			{
				if (reader.deletedItems != null && reader.deletedItems.size() > 0)
				{
					reader.deletedItems.deleteFrom("camp_Level");
				}
				
				if(pageLevels.size() > 0)
				{
					int writeCounter = 0;
					
					processedCount += pageLevels.size();					
					LevelDao dao = new LevelDao();
	
					dao.database.getDatabase().beginTransaction();
					
					try
					{
						for (ActivityRoute item : pageLevels)
						{
							// Update first; a result of 0 means no row matched, so the item is
							// inserted instead of duplicated.
							if(dao.updateLevel(item) == 0) dao.insertLevel(item);
							
							// The pre-increment counts the write just made, so the first commit
							// comes after the 1000th item, not before the first.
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
						// Ends the last open transaction and closes the dao's statements whether
						// or not the loop threw.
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
