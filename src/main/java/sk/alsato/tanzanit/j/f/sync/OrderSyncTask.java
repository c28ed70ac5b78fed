/*
 * Mirrors the server's call-order links into the local call_Order table page by page. Each reply
 * updates the paging fields first. Only a reply with state 0 received while syncState is 1 is
 * applied: the listed deletions are applied, then every returned link is upserted in batches of
 * 1000 rows per transaction.
 */
package sk.alsato.tanzanit.j.f.sync;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.call.CallOrderDao;
import sk.alsato.tanzanit.call.CallOrderSync;
import sk.alsato.tanzanit.model2.CallMedia;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class OrderSyncTask extends EntitySync<CallMedia> {
    public OrderSyncTask(OrderListSyncRunner runner) {
        super(runner.session);
        // requestCode selects the server entity passed to getEntity; tableName is the table
        // filled.
        requestCode = 2175;
        tableName = "call_Order";
    }

    /**
     * A non-zero reply state gives fail(1); a valid reply while syncState is not 1 gives fail(2)
     * and writes nothing.
     */
    @Override
    public void readEntityData(int pageIndex) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String data = SyncService.getEntity(requestCode, pageIndex);
        CallOrderSync json = new CallOrderSync();
        json.load(data);
        ArrayList<CallMedia> list = json.orders;
        currentPage = json.endRowId;
        totalCount = json.pageSize;
        pageCount = list.size();
        if (json.state == 0) {
            if (syncState == 1) {


                if (json.deletedItems != null && json.deletedItems.size() > 0) {
                    json.deletedItems.deleteFrom("call_Order");
                }

                if (list.size() > 0) {
                    processedCount += list.size();
                    CallOrderDao dao = new CallOrderDao();
                    dao.database.getDatabase().beginTransaction();
                    try {
                        int count = 0;
                        for (CallMedia record : list) {
                            count++;
                            // Update first, and insert only when no existing row matched.
                            if (dao.update(record) == 0) {
                                dao.insert(record);
                            }
                            if (count % 1000 == 0) {
                                // With 1200 links, rows 1 to 1000 commit here and rows 1001 to
                                // 1200 commit after the loop; an error in between rolls back only
                                // the open batch.
                                dao.database.getDatabase().setTransactionSuccessful();
                                dao.database.getDatabase().endTransaction();
                                dao.database.getDatabase().beginTransaction();
                            }
                        }
                        dao.database.getDatabase().setTransactionSuccessful();
                    } finally {
                        // The finally block always ends the transaction and releases the prepared
                        // statements.
                        dao.database.getDatabase().endTransaction();
                        dao.closeInsertStatement();
                        dao.closeUpdateStatement();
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
