/*
 * Reads a page of event-person links for request code 2209. It applies the server's deletions to
 * cal_EventPerson and updates or inserts each link through EventPersonDao. The counters it sets
 * (currentPage, totalCount, pageCount and processedCount) drive the paging loop and progress
 * reports in EntitySync.syncAll.
 */
package sk.alsato.tanzanit.sync.calendar;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.model.calendar.EventPerson;
import sk.alsato.tanzanit.event.store.EventPersonDao;
import sk.alsato.tanzanit.event.store.EventPersonJson;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class EventPersonSync extends EntitySync<EventPerson> {

    /**
     * The context of the runner goes to EntitySync. requestCode selects the entity for getEntity,
     * getEntityDeleted and confirmEntity.
     */
    public EventPersonSync(AppSyncRunner sync) {
        super(sync.context);
        requestCode = 2209;
        tableName = "cal_EventPerson";
    }

    @Override
    public void readEntityData(int pageIndex) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String res = SyncService.getEntity(requestCode, pageIndex);
        EventPersonJson parser = new EventPersonJson();
        parser.load(res);
        ArrayList<EventPerson> eventPersons = parser.eventPersons;
        currentPage = parser.endRowId;
        totalCount = parser.count;
        // pageCount is this page's size. syncAll fetches again only while totalCount > 0,
        // pageCount > 0 and totalCount <= pageCount.
        pageCount = eventPersons.size();
        if (parser.state != 0) {
            fail(1);
            return;
        }

        // Writes happen only in syncState 1. Any other state reports fail(2) before deletions or
        // upserts.
        if (syncState != 1) {
            fail(2);
            return;
        }
        if (parser.deletedItems != null && parser.deletedItems.size() > 0) {
            parser.deletedItems.deleteFrom("cal_EventPerson");
        }
        if (eventPersons.size() > 0) {
            processedCount += eventPersons.size();
            EventPersonDao store = new EventPersonDao();
            // When a page holds exactly 1000 links, the loop commits at row 1000 and begins an
            // empty transaction. That transaction is then marked successful and ended in finally.
            int PACK_SIZE = 1000;
            int counter = 0;
            store.database.getDatabase().beginTransaction();
            try {
                for (EventPerson item : eventPersons) {
                    if (store.update(item) == 0) {
                        store.insert(item);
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
                // Statements are closed and the transaction is ended even when update or insert
                // throws.
                store.closeInsert();
                store.closeUpdate();
                store.database.getDatabase().endTransaction();
            }
        }
    }
}
