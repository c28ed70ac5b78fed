/*
 * Downloads one page of trg_Person records from SyncService under request code 2233 and mirrors it
 * into the local trg_Person table. readEntityData parses the reply with PersonTargetJsonList and
 * copies its paging values into fields inherited from EntitySync. It then deletes the rows the
 * reply lists as removed and updates or inserts each record. Nothing is written unless the reply
 * state is 0 and the inherited syncState is 1.
 */
package sk.alsato.tanzanit.sync.trigger;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.data.target.PersonTargetDao;
import sk.alsato.tanzanit.data.target.PersonTargetJsonList;
import sk.alsato.tanzanit.model.invoice.Invoice;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class TriggerPersonSync extends EntitySync<Invoice> {

    public TriggerPersonSync(TriggerSyncRunner runner) {
        super(runner.context);
        this.requestCode = 2233;
        this.tableName = "trg_Person";
    }

    @Override
    public void readEntityData(int pageSize) throws IOException, ParserConfigurationException, JSONException, SAXException {

        String json = SyncService.getEntity(requestCode, pageSize);

        // spracovanie odpovede
        PersonTargetJsonList doc = new PersonTargetJsonList();
        doc.load(json);

        ArrayList<Invoice> records = doc.items;
        // The paging fields are set before the state checks, so they reflect the reply even when
        // the page is rejected.
        currentPage = doc.endRowId;

        totalCount = doc.pageSize;
        pageCount = records.size();

        if (doc.state == 0) {

            if (syncState == 1) {

                if (doc.deletedItems != null && doc.deletedItems.size() > 0) {
                    doc.deletedItems.deleteFrom("trg_Person");
                }

                if (records.size() > 0) {

                    processedCount += records.size();

                    // ulozim to do db
                    int cnt = 0;
                    PersonTargetDao dao = new PersonTargetDao();
                    dao.database.getDb().beginTransaction();

                    try {

                        for (Invoice record : records) {

                            // When update returns 0, the record is inserted instead.
                            if (dao.update(record) == 0) {
                                dao.insert(record);
                            }

                            cnt++;
                            // Commits every 1000 records and opens a new transaction; with 2500
                            // records, two batches of 1000 commit here and the last 500 commit
                            // after the loop.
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
