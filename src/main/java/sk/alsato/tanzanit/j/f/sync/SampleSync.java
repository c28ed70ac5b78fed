/*
 * Loads one page for request code 2184 from SyncService, parses it with CallSampleJson and upserts
 * its samples into call_Sample. Paging values from the parser land in the inherited fields first,
 * whether or not the page is then used. Work proceeds only if the parser state is 0 and syncState
 * is 1; fail(1) or fail(2) covers the other cases. Deletions in the parsed response are passed to
 * deleteFrom before samples are written in transactions of up to 1000 rows.
 */
package sk.alsato.tanzanit.j.f.sync;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.call.CallSampleDao;
import sk.alsato.tanzanit.call.CallSampleJson;
import sk.alsato.tanzanit.model2.CallHistory;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class SampleSync extends EntitySync<CallHistory> {

    /**
     * Only stores the session, the request code and the table name; the fetch happens in
     * readEntityData.
     */
    public SampleSync(OrderListSyncRunner syncRunner) {
        super(syncRunner.session);
        this.requestCode = 2184;
        this.tableName = "call_Sample";
    }

    @Override
    public void readEntityData(int page) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String entityJson = SyncService.getEntity(this.requestCode, page);
        CallSampleJson callSampleJson = new CallSampleJson();
        callSampleJson.load(entityJson);
        ArrayList<CallHistory> samples = callSampleJson.samples;
        currentPage = callSampleJson.endRowId;
        this.totalCount = callSampleJson.pageSize;
        this.pageCount = samples.size();
        if (callSampleJson.state == 0) {
            if (this.syncState == 1) {
                if (!(callSampleJson.deletedItems == null || callSampleJson.deletedItems.size() <= 0)) {
                    callSampleJson.deletedItems.deleteFrom("call_Sample");
                }
                if (samples.size() > 0) {
                    this.processedCount += samples.size();
                    CallSampleDao callSampleDao = new CallSampleDao();
                    int i = 0;
                    callSampleDao.database.getDb().beginTransaction();
                    try {
                        Iterator it = samples.iterator();
                        while (it.hasNext()) {
                            CallHistory call = (CallHistory) it.next();
                            // updateRecord returning 0 is read as no matching row, and the sample
                            // is inserted with insertRecord.
                            if (callSampleDao.updateRecord(call) == 0) {
                                callSampleDao.insertRecord(call);
                            }
                            i++;
                            // commit in batches of 1000 rows
                            if (i % 1000 == 0) {
                                // For 2000 samples both batches close here at i = 1000 and 2000,
                                // leaving an empty transaction for the mark after the loop.
                                callSampleDao.database.getDb().setTransactionSuccessful();
                                callSampleDao.database.getDb().endTransaction();
                                callSampleDao.database.getDb().beginTransaction();
                            }
                        }
                        callSampleDao.database.getDb().setTransactionSuccessful();
                    } finally {
                        // Always ends the current transaction and closes both statements, also
                        // when a write throws.
                        callSampleDao.database.getDb().endTransaction();
                        callSampleDao.closeInsertStatement();
                        callSampleDao.closeUpdateStatement();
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
