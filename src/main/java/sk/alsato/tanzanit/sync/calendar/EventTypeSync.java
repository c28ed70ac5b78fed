/*
 * Retrieves event type records for request code 2213 page by page, removes the server-deleted ones
 * from cal_EventType, and upserts the remainder through EventTypeDao. It shares the paging fields
 * and the syncState 1 precondition with the other EntitySync subclasses, which syncAll relies on
 * to decide whether another page is needed.
 */
package sk.alsato.tanzanit.sync.calendar;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.model.calendar.PersonRecord;
import sk.alsato.tanzanit.event.store.EventTypeDao;
import sk.alsato.tanzanit.event.store.EventTypeJson;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class EventTypeSync extends EntitySync<PersonRecord> {

    /**
     * The constructor fixes request code 2213 and the label cal_EventType used in status messages.
     */
    public EventTypeSync(AppSyncRunner sync) {
        super(sync.context);
        requestCode = 2213;
        tableName = "cal_EventType";
    }

    @Override
    public void readEntityData(int pageIndex) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String res = SyncService.getEntity(requestCode, pageIndex);
        EventTypeJson parser = new EventTypeJson();
        parser.load(res);
        ArrayList<PersonRecord> types = parser.types;
        currentPage = parser.endRowId;
        totalCount = parser.count;
        pageCount = types.size();

        // A non-zero parser state means the page failed. fail(1) is reported and neither deletions
        // nor rows are applied.
        if (parser.state != 0) {
            fail(1);
            return;
        }
        // syncState is 1 only after syncAll has set it. Any other value reports fail(2).
        if (syncState != 1) {
            fail(2);
            return;
        }
        if (parser.deletedItems != null && parser.deletedItems.size() > 0) {
            parser.deletedItems.deleteFrom("cal_EventType");
        }
        // For an empty page no DAO or transaction is created, and processedCount is unchanged.
        if (types.size() > 0) {
            processedCount += types.size();
            EventTypeDao store = new EventTypeDao();
            int PACK_SIZE = 1000;
            int counter = 0;
            store.database.getDatabase().beginTransaction();
            try {
                for (PersonRecord entity : types) {
                    if (store.update(entity) == 0) {
                        store.insert(entity);
                    }
                    counter++;
                    // With 1500 types, 1000 are committed inside the loop and 500 by the final
                    // setTransactionSuccessful.
                    if (counter % PACK_SIZE == 0) {
                        store.database.getDatabase().setTransactionSuccessful();
                        store.database.getDatabase().endTransaction();
                        store.database.getDatabase().beginTransaction();
                    }
                }
                store.database.getDatabase().setTransactionSuccessful();
            } finally {
                // Here the transaction is ended before the insert and update statements are
                // closed.
                store.database.getDatabase().endTransaction();
                store.closeInsertStatement();
                store.closeUpdateStatement();
            }
        }
    }
}
