/*
 * Synchronises the trg_Target table from request code 2230. One call to readEntityData fetches a
 * page, parses it with TargetJsonParser into Receipt records and writes them locally. Paging
 * values from the reply go into the inherited currentPage, totalCount and pageCount fields. The
 * local table changes only when the reply state is 0 and syncState is 1; otherwise fail(1) or
 * fail(2) is called respectively.
 */
package sk.alsato.tanzanit.sync.trigger;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.data.target.TargetDao;
import sk.alsato.tanzanit.data.target.TargetJsonParser;
import sk.alsato.tanzanit.model.invoice.Receipt;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class TriggerTargetSync extends EntitySync<Receipt> {

    public TriggerTargetSync(TriggerSyncRunner runner) {
        super(runner.context);
        this.requestCode = 2230;
        this.tableName = "trg_Target";
    }

    @Override
    public void readEntityData(int pageSize) throws IOException, ParserConfigurationException, JSONException, SAXException {

        String json = SyncService.getEntity(requestCode, pageSize);

        // spracovanie odpovede
        TargetJsonParser doc = new TargetJsonParser();
        doc.load(json);

        ArrayList<Receipt> records = doc.targets;
        currentPage = doc.endRowId;

        totalCount = doc.pageSize;
        pageCount = records.size();

        if (doc.state == 0) {

            if (syncState == 1) {

                if (doc.deletedItems != null && doc.deletedItems.size() > 0) {
                    doc.deletedItems.deleteFrom("trg_Target");
                }

                // An empty page skips the transaction and leaves processedCount unchanged.
                if (records.size() > 0) {

                    processedCount += records.size();

                    // ulozim to do db
                    int cnt = 0;
                    TargetDao t = new TargetDao();
                    t.database.getDb().beginTransaction();

                    try {

                        for (Receipt record : records) {

                            // Update runs first, and a record is inserted only when update returns
                            // 0.
                            if (t.update(record) == 0) {
                                t.insert(record);
                            }

                            cnt++;
                            // After every 1000th record the batch is committed; for example,
                            // records 1 to 1000 and 1001 to 2000 each commit here.
                            if ((cnt % 1000) == 0) {
                                t.database.getDb().setTransactionSuccessful();
                                t.database.getDb().endTransaction();
                                t.database.getDb().beginTransaction();
                            }
                        }
                        t.database.getDb().setTransactionSuccessful();

                    } finally {
                        // Runs both on normal exit and on exceptions, and the transaction is ended
                        // before the DAO's insert and update statements are closed.
                        t.database.getDb().endTransaction();
                        t.closeInsertStatement();
                        t.closeUpdateStatement();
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
