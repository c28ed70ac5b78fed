/*
 * Synchronises one page of Tara records, request code 2300, into ccom_Tara. readEntityData loads
 * the page at endRowId and stores its paging figures. It then deletes rows the server marks as
 * removed and upserts each returned item, committing every 1000 rows. A parser state other than 0
 * leads to fail(1); a syncState other than 1 leads to fail(2). TaraSyncRunner runs it first among
 * the Tara syncs.
 */
package sk.alsato.tanzanit.sync.entity.tara;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.dao.TaraDao;
import sk.alsato.tanzanit.dao.TaraJsonParser;
import sk.alsato.tanzanit.model3.Entry;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class TaraSync extends EntitySync<Entry> {

    public TaraSync(TaraSyncRunner syncRunner) {
        super(syncRunner.session);
        requestCode = 2300;
        tableName = "ccom_Tara";
    }

    @Override
    public void readEntityData(int endRowId) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String json = SyncService.getEntity(requestCode, endRowId);

        TaraJsonParser parser = new TaraJsonParser();
        parser.load(json);
        ArrayList<Entry> items = parser.taraList;
        // The paging fields are set before the state check and do not depend on the page
        // succeeding.
        currentPage = parser.endRowId;
        totalCount = parser.pageSize;
        pageCount = items.size();

        if (parser.state == 0) {
            if (syncState == 1) {
                if (parser.deletedItems != null && parser.deletedItems.size() > 0) {
                    // Removed records are cleared before the upsert, so a record listed both as
                    // deleted and as returned stays in the table.
                    parser.deletedItems.deleteFrom("ccom_Tara");
                }

                if (items.size() > 0) {
                    processedCount += items.size();
                    TaraDao dao = new TaraDao();

                    int offset = 0;
                    dao.database.getDatabase().beginTransaction();

                    try {
                        for (Entry item : items) {
                            // An update count of 0 means the record is new, so it is inserted.
                            if (dao.update(item) == 0) {
                                dao.insert(item);
                            }
                            offset++;

                            // Every 1000 rows, e.g. at 1000 and 2000 of 2300, the batch is
                            // committed and the last 300 are committed after the loop.
                            if (offset % 1000 == 0) {
                                // commit in batches
                                dao.database.getDatabase().setTransactionSuccessful();
                                dao.database.getDatabase().endTransaction();
                                dao.database.getDatabase().beginTransaction();
                            }
                        }

                        // commit rest
                        dao.database.getDatabase().setTransactionSuccessful();
                    } finally {
                        dao.closeInsertStatement();
                        dao.closeUpdateStatement();
                        // Ending the transaction in finally rolls back the open batch when the
                        // loop throws.
                        dao.database.getDatabase().endTransaction();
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
