/*
 * Stores one downloaded page of route-register notes (request code 2211) into cal_RouteRegister. A
 * parse state of 0 and a syncState of 1 are both required before the local table changes;
 * otherwise fail is called with 1 or 2. Server deletions are removed first, then each note is
 * updated in place or inserted, with a commit after every 1000 notes.
 */
package sk.alsato.tanzanit.sync.calendar;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.event.store.RouteRegisterDao;
import sk.alsato.tanzanit.event.store.RouteRegisterJson;
import sk.alsato.tanzanit.model.calendar.EventNote;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class RouteRegisterSync extends EntitySync<EventNote> {

    public RouteRegisterSync(AppSyncRunner base) {
        super(base.context);
        requestCode = 2211;
        tableName = "cal_RouteRegister";
    }

    @Override
    public void readEntityData(int page) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String sJson = SyncService.getEntity(requestCode, page);

        RouteRegisterJson parser = new RouteRegisterJson();
        parser.load(sJson);

        ArrayList<EventNote> items = parser.registers;
        // currentPage takes the parser's end row id and totalCount its page size; these are set
        // even for a failed parse.
        currentPage = parser.endRowId;
        totalCount = parser.pageSize;
        pageCount = items.size();

        if (parser.state == 0) {
            if (syncState == 1) {
                ArrayList<?> delParser = parser.deletedItems;
                // Both the null check and the size check guard the delete, so an empty deletion
                // list costs no database call.
                if (delParser != null && delParser.size() > 0) {
                    parser.deletedItems.deleteFrom("cal_RouteRegister");
                }

                if (items.size() > 0) {
                    // processedCount accumulates across pages, since it is added to rather than
                    // replaced.
                    processedCount += items.size();
                    RouteRegisterDao store = new RouteRegisterDao();
                    store.database.getDb().beginTransaction();
                    int i = 0;
                    try {
                        for (EventNote item : items) {
                            // updateRegister returning 0 means no existing row matched, so
                            // insertRegister adds the note.
                            if (store.updateRegister(item) == 0) {
                                store.insertRegister(item);
                            }
                            i++;
                            // commit every 1000 rows
                            if (i % 1000 == 0) {
                                store.database.getDb().setTransactionSuccessful();
                                store.database.getDb().endTransaction();
                                store.database.getDb().beginTransaction();
                            }
                        }
                        store.database.getDb().setTransactionSuccessful();
                    } finally {
                        // This also runs after an exception; only a batch marked successful before
                        // that point keeps its writes.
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
