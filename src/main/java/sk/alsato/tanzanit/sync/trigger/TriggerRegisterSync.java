/*
 * Mirrors one page of trg_Register rows, fetched with request code 2232, into the local
 * trg_Register table. The reply is parsed by RegisterTargetJsonList, and its endRowId, pageSize
 * and item count are copied into the inherited currentPage, totalCount and pageCount before
 * anything else is checked. A reply state other than 0 calls fail(1), and a syncState other than 1
 * calls fail(2); in both cases no rows are deleted or written.
 */
package sk.alsato.tanzanit.sync.trigger;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.data.target.RegisterTargetDao;
import sk.alsato.tanzanit.data.target.RegisterTargetJsonList;
import sk.alsato.tanzanit.model.invoice.InvoiceDraft;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class TriggerRegisterSync extends EntitySync<InvoiceDraft> {

    public TriggerRegisterSync(TriggerSyncRunner runner) {
        super(runner.context);
        this.requestCode = 2232;
        this.tableName = "trg_Register";
    }

    @Override
    public void readEntityData(int pageSize) throws IOException, ParserConfigurationException, JSONException, SAXException {

        String json = SyncService.getEntity(requestCode, pageSize);

        // spracovanie odpovede
        RegisterTargetJsonList doc = new RegisterTargetJsonList();
        doc.load(json);

        ArrayList<InvoiceDraft> records = doc.items;
        currentPage = doc.endRowId;

        totalCount = doc.pageSize;
        pageCount = records.size();

        if (doc.state == 0) {

            if (syncState == 1) {

                // Deletions listed in the reply are applied before the upserts, outside the
                // batched transaction that follows.
                if (doc.deletedItems != null && doc.deletedItems.size() > 0) {
                    doc.deletedItems.deleteFrom("trg_Register");
                }

                if (records.size() > 0) {

                    processedCount += records.size();

                    // ulozim to do db
                    int cnt = 0;
                    RegisterTargetDao dao = new RegisterTargetDao();
                    // The loop splits the transaction into batches of 1000, and the finally block
                    // ends whichever batch is open and releases the DAO's insert and update
                    // statements.
                    dao.database.getDb().beginTransaction();

                    try {

                        for (InvoiceDraft record : records) {

                            if (dao.update(record) == 0) {
                                dao.insert(record);
                            }

                            cnt++;
                            if ((cnt % 1000) == 0) {
                                dao.database.getDb().setTransactionSuccessful();
                                dao.database.getDb().endTransaction();
                                dao.database.getDb().beginTransaction();
                            }
                        }
                        // Marks the final partial batch successful; if the loop throws, this is
                        // skipped and the open batch is ended without the mark.
                        dao.database.getDb().setTransactionSuccessful();

                    } finally {
                        dao.database.getDb().endTransaction();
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
