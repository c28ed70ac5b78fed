/*
 * Applies one server response to sl_Group for each readEntityData call. The parser's end row id
 * and page size become the paging counters. The table changes only when the response state is 0
 * and syncState is 1; otherwise fail(1) or fail(2) is called.
 */
package sk.alsato.tanzanit.sync5;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.saleline.SaleLineGroupDao;
import sk.alsato.tanzanit.saleline.SaleLineGroupParser;
import sk.alsato.tanzanit.schedule.Shift;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

/**
 * Pages through groups: deleted items are handed to deleteFrom, then each item is updated or inserted
 * into sl_Group.
 */
public class GroupTask extends EntitySync<Shift>
{
	/**
	 * requestCode 2037 is passed with endUid to SyncService.getEntity; the runner's SyncTask goes
	 * to the base class.
	 */
	public GroupTask(CatalogSyncRunner runner)
	{
		super(runner.sync);
		requestCode = 2037;
		tableName = "sl_Group";
	}

	@Override
	public void readEntityData(int endUid) throws IOException, ParserConfigurationException, JSONException, SAXException
	{
		String text = SyncService.getEntity(requestCode, endUid);
		SaleLineGroupParser parser = new SaleLineGroupParser();
		parser.load(text);
		ArrayList<Shift> items = parser.groups;

		currentPage = parser.endRowId;
		totalCount = parser.pageSize;
		pageCount = items.size();

		if (parser.state == 0)
		{
			if (syncState == 1)
			{
				// Runs before and outside the upsert transaction below.
				if (parser.deletedItems != null && parser.deletedItems.size() > 0)
					parser.deletedItems.deleteFrom("sl_Group");

				// update the list
				if (items.size() > 0)
				{
					// Summed across calls and counted before writing, so each parsed item counts
					// whether it is updated or inserted.
					processedCount += items.size();

					SaleLineGroupDao dao = new SaleLineGroupDao();
					dao.database.getDatabase().beginTransaction();

                    int pos = 0;
					try
					{
						for (Shift item : items)
						{
							// A result of 0 means no group row matched, so the item is inserted.
							int cnt = dao.updateGroup(item);
							if (cnt == 0)
								dao.insertGroup(item);
                            pos++;
                            // With 2500 items, commits follow items 1000 and 2000, and the last
                            // 500 are committed after the loop.
                            if (pos % 1000 == 0)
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
						// After an exception the open batch was not marked successful and is not
						// committed; earlier batches remain.
						dao.database.getDatabase().endTransaction();
						dao.closeInsertStatement();
						dao.closeUpdateStatement();
					}
				}

			}
			else
				fail(2);
		}
		else
			fail(1);

	}

}
