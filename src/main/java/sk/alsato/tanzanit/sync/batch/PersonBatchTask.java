/*
 * Loads a page of person-batch records for request code 2134 and mirrors it into smp_PersonBatch.
 * readEntityData parses the response and copies its paging values onto the inherited counters.
 * Only for a good response while in sync state 1 does it delete the rows the server lists as
 * removed and upsert the rest in chunked transactions.
 */
package sk.alsato.tanzanit.sync.batch;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.batch.PersonBatchDao;
import sk.alsato.tanzanit.batch.PersonBatchParser;
import sk.alsato.tanzanit.model.visit.VisitTask;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class PersonBatchTask extends EntitySync<VisitTask> {

    public PersonBatchTask(BatchRunner runner) {
        super(runner.session);
        requestCode = 2134;
        tableName = "smp_PersonBatch";
    }

    @Override
    public void readEntityData(int rowId) throws IOException, ParserConfigurationException, JSONException, SAXException {

        String r = SyncService.getEntity(requestCode, rowId);
        PersonBatchParser p = new PersonBatchParser();
        p.load(r);
        ArrayList<VisitTask> items = p.personBatches;

        // These three counters come from the parser before any check, so a failed page still
        // updates them.
        currentPage = p.endRowId;
        totalCount = p.pageSize;
        pageCount = items.size();

        // A nonzero parser state fails with code 1, and a good response outside sync state 1 fails
        // with code 2; neither case writes anything.
        if (p.state == 0) {

            if (syncState == 1) {

                if (p.deletedItems != null && p.deletedItems.size() > 0) p.deletedItems.deleteFrom("smp_PersonBatch");

                if (items.size() > 0) {

                    processedCount += items.size();
                    PersonBatchDao dao = new PersonBatchDao();

                    dao.database.getDatabase().beginTransaction();
                    int k = 0;
                    try {
                        for (VisitTask item : items) {
                            // An update that touches zero rows means the record is new, so it is
                            // inserted instead.
                            if (dao.update(item) == 0) {
                               dao.insert(item);
                            }
                            // k counts written items; each multiple of 1000 commits and restarts
                            // the transaction, keeping each transaction to at most 1000 rows.
                            if (++k % 1000 == 0) {
                                dao.database.getDatabase().setTransactionSuccessful();
                                dao.database.getDatabase().endTransaction();
                                dao.database.getDatabase().beginTransaction();
                            }
                        }
                        dao.database.getDatabase().setTransactionSuccessful();
                    } finally {
                        dao.database.getDatabase().endTransaction();
                        dao.closeInsertStatement();
                        dao.closeUpdateStatement();
                    }
                }

            } else  fail(2);
        } else fail(1);
    }
}
