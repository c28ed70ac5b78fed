/*
 * Requests one page for code 2178 from SyncService, parses it into CallTaraSync and stores the
 * records in call_TaraProduct. The parsed end row id, page size and record count are written to
 * inherited fields before the checks. Parser state 0 and syncState 1 are both needed to write
 * anything; failing these calls fail(1) and fail(2) respectively. Deleted items are passed to
 * deleteFrom, then each record is updated or saved, with the transaction closed every 1000 rows.
 */
package sk.alsato.tanzanit.j.f.sync;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.call.CallTaraProductDao;
import sk.alsato.tanzanit.call.CallTaraSync;
import sk.alsato.tanzanit.model2.AddressEntry;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class TaraProductSync extends EntitySync<AddressEntry> {

    /**
     * Passes the runner's session to EntitySync and fixes the request code and table name.
     */
    public TaraProductSync(OrderListSyncRunner syncRunner) {
        super(syncRunner.session);
        this.requestCode = 2178;
        this.tableName = "call_TaraProduct";
    }

    @Override
    public void readEntityData(int page) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String entityJson = SyncService.getEntity(this.requestCode, page);
        CallTaraSync callTaraSync = new CallTaraSync();
        callTaraSync.load(entityJson);
        ArrayList<AddressEntry> records = callTaraSync.records;
        currentPage = callTaraSync.endRowId;
        this.totalCount = callTaraSync.pageSize;
        pageCount = records.size();
        if (callTaraSync.state == 0) {
            if (this.syncState == 1) {
                if (!(callTaraSync.deletedItems == null || callTaraSync.deletedItems.size() <= 0)) {
                    callTaraSync.deletedItems.deleteFrom("call_TaraProduct");
                }
                if (records.size() > 0) {
                    // processedCount grows by the whole page before the first write.
                    this.processedCount += records.size();
                    CallTaraProductDao callTaraProductDao = new CallTaraProductDao();
                    int i = 0;
                    callTaraProductDao.database.getDb().beginTransaction();
                    try {
                        Iterator it = records.iterator();
                        while (it.hasNext()) {
                            AddressEntry record = (AddressEntry) it.next();
                            // save is called only when update changes 0 rows.
                            if (callTaraProductDao.update(record) == 0) {
                                callTaraProductDao.save(record);
                            }
                            i++;
                            // commit in batches of 1000 rows
                            if (i % 1000 == 0) {
                                // With 1001 records one batch closes here at i = 1000, and the
                                // single remaining record is closed by the mark after the loop.
                                callTaraProductDao.database.getDb().setTransactionSuccessful();
                                callTaraProductDao.database.getDb().endTransaction();
                                callTaraProductDao.database.getDb().beginTransaction();
                            }
                        }
                        callTaraProductDao.database.getDb().setTransactionSuccessful();
                    } finally {
                        // Reached on success and on exceptions; without the earlier mark the open
                        // batch ends unmarked.
                        callTaraProductDao.database.getDb().endTransaction();
                        callTaraProductDao.closeInsertStatement();
                        callTaraProductDao.closeUpdateStatement();
                    }
                } else {
                    return;
                }
            } else {
                fail(2);
            }
        } else {
            fail(1);
        }
    }

}
