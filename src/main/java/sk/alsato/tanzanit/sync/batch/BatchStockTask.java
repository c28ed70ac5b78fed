/*
 * Fetches one page of batch-stock rows from the sync service for request code 2130 and writes it
 * into smp_BatchStock. readEntityData handles the response for one row id. It copies paging values
 * from the parser, removes rows the server lists as deleted, then upserts each item by trying an
 * update and inserting when no row changed.
 */
package sk.alsato.tanzanit.sync.batch;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.batch.BatchStockDao;
import sk.alsato.tanzanit.batch.BatchStockParser;
import sk.alsato.tanzanit.model.visit.Visit;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class BatchStockTask extends EntitySync<Visit> {

    public BatchStockTask(BatchRunner runner) {
        super(runner.session);
        requestCode = 2130;
        tableName = "smp_BatchStock";
    }

    @Override
    public void readEntityData(int rowId) throws IOException, ParserConfigurationException, JSONException, SAXException {

        String r = SyncService.getEntity(requestCode, rowId);
        BatchStockParser p = new BatchStockParser();
        p.load(r);
        ArrayList<Visit> items = p.batchStocks;
        // Paging fields are copied before the state checks, so they are set even when the response
        // is then rejected.
        currentPage = p.endRowId;
        totalCount = p.pageSize;
        pageCount = items.size();

        if (p.state == 0) {

            if (syncState == 1) {

                if (p.deletedItems != null && p.deletedItems.size() > 0) p.deletedItems.deleteFrom("smp_BatchStock");

                if (items.size() > 0) {

                    processedCount += items.size();
                    BatchStockDao dao = new BatchStockDao();

                    dao.database.getDatabase().beginTransaction();
                    int k = 0;
                    try {
                        for (Visit item : items) {

                            if (dao.update(item) == 0) {
                                dao.insert(item);
                            }
                            // Commits every 1000 rows and opens a fresh transaction, so 2500 items
                            // commit at 1000 and at 2000, and the last 500 at the final commit
                            // below.
                            if (++k % 1000 == 0) {
                                dao.database.getDatabase().setTransactionSuccessful();
                                dao.database.getDatabase().endTransaction();
                                dao.database.getDatabase().beginTransaction();
                            }
                        }
                        dao.database.getDatabase().setTransactionSuccessful();
                    } finally {
                        // Runs on success and on exceptions; if a write throws, the open chunk is
                        // ended without the success mark, while chunks already committed at
                        // 1000-row boundaries stay.
                        dao.database.getDatabase().endTransaction();
                        dao.closeInsertStatement();
                        dao.closeUpdateStatement();
                    }
                }

            } else  fail(2);
        } else fail(1);
    }
}
