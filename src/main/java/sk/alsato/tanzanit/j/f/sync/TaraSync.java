/*
 * Fetches a page for request code 2177 from SyncService, converts it with CallJsonConverter and
 * upserts its calls into call_Tara. Inherited paging fields are set from the converter before any
 * check, so a refused page still updates them. Rows are written only when the converter state is 0
 * and syncState is 1; otherwise fail(1) or fail(2) runs. Accepted pages hand deleted items to
 * deleteFrom and then update or insert each call in transactions closed every 1000 rows.
 */
package sk.alsato.tanzanit.j.f.sync;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.call.CallJsonConverter;
import sk.alsato.tanzanit.call.CallTaraDao;
import sk.alsato.tanzanit.model2.CallEntry;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class TaraSync extends EntitySync<CallEntry> {

    public TaraSync(OrderListSyncRunner syncRunner) {
        super(syncRunner.session);
        this.requestCode = 2177;
        this.tableName = "call_Tara";
    }

    @Override
    public void readEntityData(int page) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String entityJson = SyncService.getEntity(this.requestCode, page);
        CallJsonConverter callJsonConverter = new CallJsonConverter();
        callJsonConverter.load(entityJson);
        ArrayList<CallEntry> calls = callJsonConverter.calls;
        // currentPage holds the end row id rather than the requested page, and pageCount holds the
        // number of calls returned.
        currentPage = callJsonConverter.endRowId;
        this.totalCount = callJsonConverter.pageSize;
        this.pageCount = calls.size();
        if (callJsonConverter.state == 0) {
            if (syncState == 1) {
                if (!(callJsonConverter.deletedItems == null || callJsonConverter.deletedItems.size() <= 0)) {
                    callJsonConverter.deletedItems.deleteFrom("call_Tara");
                }
                // An empty page returns after deletions without creating a DAO.
                if (calls.size() > 0) {
                    this.processedCount += calls.size();
                    CallTaraDao callTaraDao = new CallTaraDao();
                    int i = 0;
                    callTaraDao.database.getDb().beginTransaction();
                    try {
                        Iterator it = calls.iterator();
                        while (it.hasNext()) {
                            CallEntry call = (CallEntry) it.next();
                            // insertRow is reached only for calls whose updateRow changed 0 rows.
                            if (callTaraDao.updateRow(call) == 0) {
                                callTaraDao.insertRow(call);
                            }
                            i++;
                            // commit in batches of 1000 rows
                            if (i % 1000 == 0) {
                                // For 999 calls this never runs, and all of them are closed by the
                                // mark after the loop.
                                callTaraDao.database.getDb().setTransactionSuccessful();
                                callTaraDao.database.getDb().endTransaction();
                                callTaraDao.database.getDb().beginTransaction();
                            }
                        }
                        callTaraDao.database.getDb().setTransactionSuccessful();
                    } finally {
                        // Always ends the open transaction and closes both statements, even if a
                        // row write throws.
                        callTaraDao.database.getDb().endTransaction();
                        callTaraDao.closeInsertStatement();
                        callTaraDao.closeUpdateStatement();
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
