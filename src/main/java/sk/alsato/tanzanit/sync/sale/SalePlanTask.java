/*
 * Applies one page of sale-plan data for each readEntityData call and copies the parser's paging
 * values into the base-class counters. Only a response with state 0, while syncState is 1, changes
 * the database; otherwise fail(1) or fail(2) is called.
 */
package sk.alsato.tanzanit.sync.sale;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.sale2.SalePlanDao;
import sk.alsato.tanzanit.sale2.StockValueParser;
import sk.alsato.tanzanit.sale.Contract;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

/**
 * Pages through sale plans: deleted items are handed to deleteFrom, then each item is updated or
 * inserted into sale_SalePlan.
 */
public class SalePlanTask extends EntitySync<Contract>
{
	/**
	 * requestCode 2151 is sent with endUid to SyncService.getEntity.
	 */
	public SalePlanTask(SaleSyncRunner runner)
	{
		super(runner.sync);
		requestCode = 2151;
		tableName = "sale_SalePlan";
	}

	@Override
	public void readEntityData(int endUid) throws IOException, ParserConfigurationException, JSONException, SAXException
	{
		String text = SyncService.getEntity(requestCode, endUid);
		StockValueParser parser = new StockValueParser();
		parser.load(text);
		ArrayList<Contract> items = parser.values;

		currentPage = parser.endRowId;
		totalCount = parser.pageSize;
		pageCount = items.size();

		if (parser.state == 0)
		{
			if (syncState == 1)
			{
				// Deletions run before, and outside, the transaction opened for the upserts.
				if (parser.deletedItems != null && parser.deletedItems.size() > 0)
					parser.deletedItems.deleteFrom("sale_SalePlan");

				// update the list
				if (items.size() > 0)
				{
					// This total is summed across calls and counts every parsed item, whether it
					// ends up updated or inserted.
					processedCount += items.size();

					SalePlanDao dao = new SalePlanDao();
					dao.database.getDatabase().beginTransaction();

                    int pos = 0;
					try
					{
						for (Contract item : items)
						{
							// A result of 0 means no existing row matched, so the item is
							// inserted.
							int cnt = dao.updatePlan(item);
							if (cnt == 0)
								dao.insertPlan(item);
                            pos++;
                            // For example, 2500 items commit after items 1000 and 2000, and the
                            // last 500 commit after the loop.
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
						// Runs even on an exception, so a batch not yet marked successful is left
						// uncommitted; then the DAO's statements are closed.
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
