/*
 * Loads holiday entries for request code 2202 page by page into cal_Holiday. Rows the server lists
 * as deleted are removed first, then each entry is updated or inserted through HolidayStore,
 * committing every 1000 rows. The paging values it stores let EntitySync.syncAll decide whether
 * another page is requested.
 */
package sk.alsato.tanzanit.sync.calendar;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.model.calendar.EventTag;
import sk.alsato.tanzanit.event.store.HolidayJson;
import sk.alsato.tanzanit.event.store.HolidayStore;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class HolidaySync extends EntitySync<EventTag> {

    /**
     * Request code 2202 selects holidays. The cal_Holiday label appears in every status message.
     */
    public HolidaySync(AppSyncRunner sync) {
        super(sync.context);
        requestCode = 2202;
        tableName = "cal_Holiday";
    }

    @Override
    public void readEntityData(int pageIndex) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String res = SyncService.getEntity(requestCode, pageIndex);
        HolidayJson parser = new HolidayJson();
        parser.load(res);
        ArrayList<EventTag> events = parser.events;
        currentPage = parser.endRowId;
        totalCount = parser.count;
        pageCount = events.size();
        // A failed response reports error type 1 and leaves the local table untouched.
        if (parser.state != 0) {
            fail(1);
            return;
        }
        if (syncState != 1) {
            fail(2);
            return;
        }
        // Deletions are applied even if the page holds no holidays.
        if (parser.deletedItems != null && parser.deletedItems.size() > 0) {
            parser.deletedItems.deleteFrom("cal_Holiday");
        }
        if (events.size() > 0) {
            processedCount += events.size();
            HolidayStore store = new HolidayStore();
            // A page of 2000 entries commits at rows 1000 and 2000, leaving an empty final
            // transaction that finally ends.
            int PACK_SIZE = 1000;
            int counter = 0;
            store.database.getDatabase().beginTransaction();
            try {
                for (EventTag entity : events) {
                    // An entry is inserted only when update reports 0 changed rows.
                    if (store.update(entity) == 0) {
                        store.insert(entity);
                    }
                    counter++;
                    if (counter % PACK_SIZE == 0) {
                        store.database.getDatabase().setTransactionSuccessful();
                        store.database.getDatabase().endTransaction();
                        store.database.getDatabase().beginTransaction();
                    }
                }
                store.database.getDatabase().setTransactionSuccessful();
            } finally {
                // Cleanup in finally runs whether the loop finished or threw.
                store.closeInsertStatement();
                store.closeUpdateStatement();
                store.database.getDatabase().endTransaction();
            }
        }
    }
}
