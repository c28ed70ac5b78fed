/*
 * Pulls event-user details for request code 2207 and removes server-deleted rows from
 * cal_EventUser. It then merges each detail into the local store through EventUserStore, by update
 * or insert. Each call handles one page; syncAll keeps calling it while the counts set here allow
 * another page and the connection stays active.
 */
package sk.alsato.tanzanit.sync.calendar;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.model.calendar.EventDetail;
import sk.alsato.tanzanit.event.store.EventUserJson;
import sk.alsato.tanzanit.event.store.EventUserStore;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class EventUserSync extends EntitySync<EventDetail> {

    /**
     * 2207 is the request code for event users. tableName labels progress and error messages.
     */
    public EventUserSync(AppSyncRunner sync) {
        super(sync.context);
        requestCode = 2207;
        tableName = "cal_EventUser";
    }

    @Override
    public void readEntityData(int pageIndex) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String res = SyncService.getEntity(requestCode, pageIndex);
        EventUserJson parser = new EventUserJson();
        parser.load(res);
        ArrayList<EventDetail> eventUsers = parser.eventUsers;
        currentPage = parser.endRowId;
        totalCount = parser.count;
        // The three paging fields come from the response before its state is checked.
        pageCount = eventUsers.size();
        if (parser.state != 0) {
            fail(1);
            return;
        }
        // A state other than 1 reports fail(2) and skips both deletions and upserts.
        if (syncState != 1) {
            fail(2);
            return;
        }
        if (parser.deletedItems != null && parser.deletedItems.size() > 0) {
            parser.deletedItems.deleteFrom("cal_EventUser");
        }
        if (eventUsers.size() > 0) {
            // The count added here is what notifyProgress reports as msg.count on the next
            // progress message.
            processedCount += eventUsers.size();
            EventUserStore store = new EventUserStore();
            int PACK_SIZE = 1000;
            int counter = 0;
            store.database.getDatabase().beginTransaction();
            try {
                for (EventDetail entity : eventUsers) {
                    // When the update touches no row, the detail is inserted.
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
                // Statements close and the transaction ends in finally, including when a write
                // throws mid-pack.
                store.closeInsertStatement();
                store.closeUpdateStatement();
                store.database.getDatabase().endTransaction();
            }
        }
    }
}
