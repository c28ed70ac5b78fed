/*
 * Pulls one page of route-person reminders (request code 2212) from the sync service into
 * cal_RoutePerson. The page is parsed by RouteJsonMapper, its paging values go into the inherited
 * counters, and rows are written only on parse state 0 with syncState 1. Deletions from the server
 * are applied first, then each item is updated or inserted in transactions of at most 1000 rows.
 */
package sk.alsato.tanzanit.sync.calendar;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.event.store.RoutePersonDao;
import sk.alsato.tanzanit.event.store.RouteJsonMapper;
import sk.alsato.tanzanit.model.calendar.Reminder2;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class RoutePersonSync extends EntitySync<Reminder2> {

    public RoutePersonSync(AppSyncRunner base) {
        super(base.context);
        requestCode = 2212;
        tableName = "cal_RoutePerson";
    }

    @Override
    public void readEntityData(int page) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String sJson = SyncService.getEntity(requestCode, page);

        RouteJsonMapper parser = new RouteJsonMapper();
        parser.load(sJson);

        ArrayList<Reminder2> items = parser.routePersons;
        currentPage = parser.endRowId;
        totalCount = parser.pageSize;
        // pageCount is the number of items on this page, not a count of pages.
        pageCount = items.size();

        if (parser.state == 0) {
            if (syncState == 1) {
                ArrayList<?> delParser = parser.deletedItems;
                if (delParser != null && delParser.size() > 0) {
                    // Deletions are applied outside the upsert transaction and before it, and they
                    // are skipped when the list is null or empty.
                    parser.deletedItems.deleteFrom("cal_RoutePerson");
                }

                if (items.size() > 0) {
                    // The count is raised by the page size before any writes, including rows whose
                    // write may later throw.
                    processedCount += items.size();
                    RoutePersonDao store = new RoutePersonDao();
                    store.database.getDb().beginTransaction();
                    int i = 0;
                    try {
                        for (Reminder2 item : items) {
                            // A zero result from update makes the row an insert, which covers rows
                            // the local table does not have yet.
                            if (store.update(item) == 0) {
                                store.insert(item);
                            }
                            i++;
                            // commit every 1000 rows
                            if (i % 1000 == 0) {
                                // Closing and reopening the transaction here keeps each committed
                                // batch at 1000 rows; 1000 items give exactly one mid-loop commit
                                // plus an empty final one.
                                store.database.getDb().setTransactionSuccessful();
                                store.database.getDb().endTransaction();
                                store.database.getDb().beginTransaction();
                            }
                        }
                        store.database.getDb().setTransactionSuccessful();
                    } finally {
                        // Here the transaction ends before the prepared statements are closed.
                        store.database.getDb().endTransaction();
                        store.closeInsertStatement();
                        store.closeUpdateStatement();
                    }

                }
            } else {
                fail(2);
            }
        } else {
            fail(1);
        }

    }
}
