/*
 * Fetches registration links for request code 2206 one page at a time. It deletes the rows the
 * server marks as removed from cal_EventRegister, then upserts the rest through EventRegisterDao
 * in transactions of up to 1000 rows. syncAll supplies the page argument from the endRowId stored
 * here.
 */
package sk.alsato.tanzanit.sync.calendar;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.model.calendar.EventLink;
import sk.alsato.tanzanit.event.store.EventRegisterDao;
import sk.alsato.tanzanit.event.store.EventRegistrationJson;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class EventRegisterSync extends EntitySync<EventLink> {

    /**
     * Request code 2206 identifies registrations to SyncService. tableName only names the entity
     * in status messages.
     */
    public EventRegisterSync(AppSyncRunner sync) {
        super(sync.context);
        requestCode = 2206;
        tableName = "cal_EventRegister";
    }

    @Override
    public void readEntityData(int pageIndex) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String res = SyncService.getEntity(requestCode, pageIndex);
        EventRegistrationJson parser = new EventRegistrationJson();
        parser.load(res);
        ArrayList<EventLink> registrations = parser.registrations;
        // endRowId becomes currentPage, the value syncAll passes to the next readEntityData call.
        currentPage = parser.endRowId;
        totalCount = parser.count;
        pageCount = registrations.size();
        if (parser.state != 0) {
            fail(1);
            return;
        }
        if (syncState != 1) {
            fail(2);
            return;
        }
        // Deletions run even when the page carries no registrations, so a page of only removals is
        // still applied.
        if (parser.deletedItems != null && parser.deletedItems.size() > 0) {
            parser.deletedItems.deleteFrom("cal_EventRegister");
        }
        if (registrations.size() > 0) {
            // processedCount grows before any row is written, so it includes rows whose write
            // later throws.
            processedCount += registrations.size();
            EventRegisterDao store = new EventRegisterDao();
            int PACK_SIZE = 1000;
            int counter = 0;
            store.database.getDatabase().beginTransaction();
            try {
                for (EventLink entity : registrations) {
                    // A registration is inserted only when update reports zero affected rows.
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
                // This marks the last, partial pack successful. The finally block then ends it.
                store.database.getDatabase().setTransactionSuccessful();
            } finally {
                store.closeInsertStatement();
                store.closeUpdateStatement();
                store.database.getDatabase().endTransaction();
            }
        }
    }
}
