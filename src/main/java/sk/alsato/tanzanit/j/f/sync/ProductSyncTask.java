/*
 * Brings the server's call products into the local call_Product table page by page. Each reply
 * first updates the paging values. Only for a reply with state 0, and only while syncState is 1,
 * are the listed deletions applied and each returned item upserted, with a commit after every 1000
 * rows.
 */
package sk.alsato.tanzanit.j.f.sync;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.call.CallProductDao;
import sk.alsato.tanzanit.call.CallProductJson;
import sk.alsato.tanzanit.model2.ShipmentEntry;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class ProductSyncTask extends EntitySync<ShipmentEntry> {

    public ProductSyncTask(OrderListSyncRunner runner) {
        super(runner.session);
        // requestCode is the server entity read by getEntity; tableName is the table updated.
        requestCode = 2174;
        tableName = "call_Product";
    }

    /**
     * fail(1) reports a reply with a non-zero state; fail(2) reports a valid reply received while
     * syncState is not 1, in which case nothing is written.
     */
    @Override
    public void readEntityData(int pageIndex) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String data = SyncService.getEntity(requestCode, pageIndex);
        CallProductJson json = new CallProductJson();
        json.load(data);
        ArrayList<ShipmentEntry> list = json.items;
        currentPage = json.endRowId;
        totalCount = json.pageSize;
        pageCount = list.size();
        if (json.state == 0) {
            if (syncState == 1) {


                if (json.deletedItems != null && json.deletedItems.size() > 0) {
                    json.deletedItems.deleteFrom("call_Product");
                }

                if (list.size() > 0) {
                    processedCount += list.size();
                    CallProductDao dao = new CallProductDao();
                    dao.database.getDatabase().beginTransaction();
                    try {
                        int count = 0;
                        for (ShipmentEntry record : list) {
                            count++;
                            // Upsert: insert only when the update found no existing row.
                            if (dao.update(record) == 0) {
                                dao.insert(record);
                            }
                            if (count % 1000 == 0) {
                                // Every 1000th row ends the current transaction and opens a fresh
                                // one. With 3000 items there are three commits, and the last one
                                // comes from the final setTransactionSuccessful after the loop.
                                dao.database.getDatabase().setTransactionSuccessful();
                                dao.database.getDatabase().endTransaction();
                                dao.database.getDatabase().beginTransaction();
                            }
                        }
                        dao.database.getDatabase().setTransactionSuccessful();
                    } finally {
                        // Runs whether or not an exception occurred, so the transaction is closed
                        // and both statements are released.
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
