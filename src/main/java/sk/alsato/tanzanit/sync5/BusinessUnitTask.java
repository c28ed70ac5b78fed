/*
 * Applies one server response to sl_BusinessUnit for each readEntityData call and copies the
 * parser's end row id and page size into the paging counters. Rows are written only for response
 * state 0 with syncState 1; otherwise fail(1) or fail(2) runs.
 */
package sk.alsato.tanzanit.sync5;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.saleline.BusinessUnitDao;
import sk.alsato.tanzanit.saleline.BusinessUnitParser;
import sk.alsato.tanzanit.schedule.Visit;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

/**
 * Pages through business units: deleted items are handed to deleteFrom, then each item is updated or
 * inserted into sl_BusinessUnit.
 */
public class BusinessUnitTask extends EntitySync<Visit>
{
	/**
	 * requestCode 2020 selects what SyncService.getEntity returns for a given endUid; the runner's
	 * SyncTask is handed to the base class.
	 */
	public BusinessUnitTask(CatalogSyncRunner runner)
	{
		super(runner.sync);
		requestCode = 2020;
		tableName = "sl_BusinessUnit";
	}

	@Override
	public void readEntityData(int endUid) throws IOException, ParserConfigurationException, JSONException, SAXException
	{
		String text = SyncService.getEntity(requestCode, endUid);
		BusinessUnitParser parser = new BusinessUnitParser();
		parser.load(text);
		ArrayList<Visit> items = parser.businessUnits;

		currentPage = parser.endRowId;
		totalCount = parser.pageSize;
		// pageCount takes the parsed list size even if the state check below fails.
		pageCount = items.size();

		if (parser.state == 0)
		{
			if (syncState == 1)
			{
				// Deletions are applied first and are not part of the transaction opened below.
				if (parser.deletedItems != null && parser.deletedItems.size() > 0)
					parser.deletedItems.deleteFrom("sl_BusinessUnit");

				// update the list
				if (items.size() > 0)
				{
					processedCount += items.size();

					BusinessUnitDao dao = new BusinessUnitDao();
					dao.database.getDatabase().beginTransaction();

                    int pos = 0;
					try
					{
						for (Visit item : items)
						{
							// update returns a row count; 0 means the item is not stored yet, so
							// it is inserted.
							int cnt = dao.update(item);
							if (cnt == 0)
								dao.insert(item);
                            pos++;
                            // Each 1000 items the batch is committed and a new transaction opened;
                            // 2500 items commit at 1000, at 2000 and then after the loop.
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
						// Always ends the transaction, which commits only a batch marked
						// successful, then closes the DAO's insert and update statements.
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
