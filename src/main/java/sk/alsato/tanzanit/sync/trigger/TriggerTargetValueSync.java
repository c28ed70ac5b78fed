/*
 * Brings the trg_TargetValue table up to date from request code 2231. readEntityData fetches one
 * page through SyncService, parses it with TargetValueJsonParser into Refund records and publishes
 * the reply's paging values to the inherited counters. It then removes rows listed as deleted and
 * upserts the rest in committed batches of up to 1000. A reply state other than 0 ends in fail(1),
 * and a syncState other than 1 ends in fail(2).
 */
package sk.alsato.tanzanit.sync.trigger;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.data.target.TargetValueDao;
import sk.alsato.tanzanit.data.target.TargetValueJsonParser;
import sk.alsato.tanzanit.model.invoice.Refund;
import sk.alsato.tanzanit.sync2.EntitySync;
import sk.alsato.tanzanit.sync.SyncService;

public class TriggerTargetValueSync extends EntitySync<Refund> {

    public TriggerTargetValueSync(TriggerSyncRunner runner) {
        super(runner.context);
        this.requestCode = 2231;
        this.tableName = "trg_TargetValue";
    }

    @Override
    public void readEntityData(int pageSize) throws IOException, ParserConfigurationException, JSONException, SAXException {

        String json = SyncService.getEntity(requestCode, pageSize);

        // spracovanie odpovede
        TargetValueJsonParser doc = new TargetValueJsonParser();
        doc.load(json);

        ArrayList<Refund> records = doc.targetValues;
        currentPage = doc.endRowId;

        totalCount = doc.pageSize;
        // pageCount is the number of records on this page, and it is set even when the page is
        // later rejected.
        pageCount = records.size();

        if (doc.state == 0) {

            if (syncState == 1) {

                if (doc.deletedItems != null && doc.deletedItems.size() > 0) {
                    doc.deletedItems.deleteFrom("trg_TargetValue");
                }

                if (records.size() > 0) {

                    // processedCount accumulates across pages and is raised before writing, so a
                    // failure during the writes leaves it already raised.
                    processedCount += records.size();

                    // ulozim to do db
                    int cnt = 0;
                    TargetValueDao dao = new TargetValueDao();
                    dao.database.getDb().beginTransaction();

                    try {

                        for (Refund record : records) {

                            if (dao.update(record) == 0) {
                                dao.insert(record);
                            }

                            cnt++;
                            // With exactly 1000 records, the commit here covers all of them and
                            // the batch ended after the loop is empty.
                            if ((cnt % 1000) == 0) {
                                dao.database.getDb().setTransactionSuccessful();
                                dao.database.getDb().endTransaction();
                                dao.database.getDb().beginTransaction();
                            }
                        }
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
