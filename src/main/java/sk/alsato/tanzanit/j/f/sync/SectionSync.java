/*
 * Fetches a page for request code 2173 through SyncService, parses it with CallSectionJson and
 * keeps call_Section in step with it. Paging fields inherited from EntitySync are assigned
 * straight from the parser before any state test. A parser state other than 0 calls fail(1), and a
 * syncState other than 1 calls fail(2); neither case writes rows. Otherwise deleted items go to
 * deleteFrom, and each section is updated or inserted, with the open transaction closed every 1000
 * rows.
 */
package sk.alsato.tanzanit.j.f.sync;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.call.CallSectionDao;
import sk.alsato.tanzanit.call.CallSectionJson;
import sk.alsato.tanzanit.model2.QuantityEntry;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class SectionSync extends EntitySync<QuantityEntry> {

    public SectionSync(OrderListSyncRunner syncRunner) {
        super(syncRunner.session);
        this.requestCode = 2173;
        this.tableName = "call_Section";
    }

    @Override
    public void readEntityData(int page) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String entityJson = SyncService.getEntity(this.requestCode, page);
        CallSectionJson callSectionJson = new CallSectionJson();
        callSectionJson.load(entityJson);
        ArrayList<QuantityEntry> sections = callSectionJson.sections;
        // The page argument is only sent to SyncService; currentPage comes from the parsed end row
        // id.
        currentPage = callSectionJson.endRowId;
        this.totalCount = callSectionJson.pageSize;
        pageCount = sections.size();
        if (callSectionJson.state == 0) {
            if (syncState == 1) {
                if (!(callSectionJson.deletedItems == null || callSectionJson.deletedItems.size() <= 0)) {
                    callSectionJson.deletedItems.deleteFrom("call_Section");
                }
                // An empty section list returns without creating the DAO, after any deletions.
                if (sections.size() > 0) {
                    this.processedCount += sections.size();
                    CallSectionDao callSectionDao = new CallSectionDao();
                    int i = 0;
                    callSectionDao.database.getDb().beginTransaction();
                    try {
                        Iterator it = sections.iterator();
                        while (it.hasNext()) {
                            QuantityEntry section = (QuantityEntry) it.next();
                            // A 0 result from updateRecord, meaning no row changed, falls back to
                            // insertRecord.
                            if (callSectionDao.updateRecord(section) == 0) {
                                callSectionDao.insertRecord(section);
                            }
                            i++;
                            // commit in batches of 1000 rows
                            if (i % 1000 == 0) {
                                // Ending a marked transaction and starting another keeps each
                                // batch to 1000 rows; 1500 sections give one batch here and 500
                                // after the loop.
                                callSectionDao.database.getDb().setTransactionSuccessful();
                                callSectionDao.database.getDb().endTransaction();
                                callSectionDao.database.getDb().beginTransaction();
                            }
                        }
                        callSectionDao.database.getDb().setTransactionSuccessful();
                    } finally {
                        // Runs after success or failure, so the transaction is always ended and
                        // both statements closed.
                        callSectionDao.database.getDb().endTransaction();
                        callSectionDao.closeInsertStatement();
                        callSectionDao.closeUpdateStatement();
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
