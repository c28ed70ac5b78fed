/*
 * Downloads one page of call occurrences for request code 2208 and removes the rows the server
 * lists as deleted from cal_EventCall. It then upserts the page through CallCache. The page is
 * stored only while syncState is 1, the value syncAll sets; otherwise fail(2) is reported and
 * nothing is written.
 */
package sk.alsato.tanzanit.sync.calendar;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.model.calendar.Occurrence;
import sk.alsato.tanzanit.event.store.CallCache;
import sk.alsato.tanzanit.event.store.CallJson;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class EventCallSync extends EntitySync<Occurrence> {

    /**
     * tableName is the label carried by progress and error messages, not the table the delete step
     * uses.
     */
    public EventCallSync(AppSyncRunner sync) {
        super(sync.context);
        requestCode = 2208;
        tableName = "cal_EventCall";
    }

    @Override
    public void readEntityData(int pageIndex) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String res = SyncService.getEntity(requestCode, pageIndex);
        CallJson parser = new CallJson();
        parser.load(res);
        ArrayList<Occurrence> calls = parser.calls;
        currentPage = parser.endRowId;
        totalCount = parser.count;
        pageCount = calls.size();
        // A non-zero parser state reports fail(1) and stores nothing, although the paging fields
        // above have already been overwritten.
        if (parser.state != 0) {
            fail(1);
            return;
        }
        if (syncState != 1) {
            fail(2);
            return;
        }
        if (parser.deletedItems != null && parser.deletedItems.size() > 0) {
            parser.deletedItems.deleteFrom("cal_EventCall");
        }
        if (calls.size() > 0) {
            processedCount += calls.size();
            CallCache store = new CallCache();
            int PACK_SIZE = 1000;
            int counter = 0;
            store.database.getDatabase().beginTransaction();
            try {
                for (Occurrence call : calls) {
                    // Each call is updated first and inserted only when the update reports zero
                    // changed rows.
                    if (store.updateCall(call) == 0) {
                        store.insertCall(call);
                    }
                    counter++;
                    // Every 1000 rows the open transaction is marked successful, ended and
                    // replaced by a new one, so a later failure leaves the earlier packs written.
                    if (counter % PACK_SIZE == 0) {
                        store.database.getDatabase().setTransactionSuccessful();
                        store.database.getDatabase().endTransaction();
                        store.database.getDatabase().beginTransaction();
                    }
                }
                store.database.getDatabase().setTransactionSuccessful();
            } finally {
                store.closeInsert();
                store.closeUpdate();
                store.database.getDatabase().endTransaction();
            }
        }
    }
}
