/*
 * Updates camp_Product from the server page by page. Each readEntityData call fetches request code
 * 2043 at localStartIndex and parses it with ProductParser into ActivityVisit items and a deletion
 * list. It applies them through ProductStore only when the reader state is 0 and syncState is 1;
 * the paging fields are set either way.
 */
package sk.alsato.tanzanit.sync.campaign;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.campaign.ProductParser;
import sk.alsato.tanzanit.campaign.ProductStore;
import sk.alsato.tanzanit.activity.ActivityVisit;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class ProductSync extends EntitySync<ActivityVisit>
{
	public ProductSync(UserListSyncRunner parent)
	{
		super(parent.session);
		requestCode = 2043;
		tableName = "camp_Product";
	}

	@Override
	public void readEntityData(int localStartIndex)  throws IOException, ParserConfigurationException, JSONException, SAXException
	{
		String data = SyncService.getEntity(requestCode, localStartIndex);
		
		ProductParser reader = new ProductParser();
		reader.load(data);
		
		ArrayList<ActivityVisit> arrivals = reader.items;
		
		currentPage = reader.endRowId;
		totalCount = reader.pageSize;
		// Set from this page even when the checks below reject it.
		pageCount = arrivals.size();
		
		int loadState = reader.state;
		
		if (loadState == 0)
		{
			if (syncState == 1)
			{
				if (reader.deletedItems != null && reader.deletedItems.size() > 0)
				{
					// Deletions precede writes, so a row deleted and resent in one page is written
					// again.
					reader.deletedItems.deleteFrom("camp_Product");
				}
				
				// Empty pages skip the dao and the transaction entirely.
				if(arrivals.size() > 0)
				{
					int writeCounter = 0;
					
					processedCount += arrivals.size();
					
					ProductStore dao = new ProductStore();

					dao.database.getDatabase().beginTransaction();
					
					try
					{
						for (ActivityVisit item : arrivals)
						{
							// Try update only. If the update fails, do insert.
							if(dao.update(item) == 0) dao.insert(item);
							
							// Every 1000th write commits and reopens: 2001 items commit at 1000,
							// at 2000, and once more after the loop.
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
