/*
 * Synchronises one page of Tara register records, request code 2302, into ccom_TaraRegister.
 * readEntityData loads the page at endRowId, copies its paging figures, deletes the rows listed as
 * removed, and upserts the remaining items, committing every 1000 rows. A parser state other than
 * 0 leads to fail(1), and a syncState other than 1 leads to fail(2). Nothing outside the table is
 * touched.
 */
package sk.alsato.tanzanit.sync.entity.tara;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.dao.TaraRegisterDao;
import sk.alsato.tanzanit.dao.TaraRegisterJsonParser;
import sk.alsato.tanzanit.model3.Visit;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class TaraRegisterSync extends EntitySync<Visit> {

    public TaraRegisterSync(TaraSyncRunner syncRunner) {
        super(syncRunner.session);
        requestCode = 2302;
        tableName = "ccom_TaraRegister";
    }

    @Override
    public void readEntityData(int endRowId) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String json = SyncService.getEntity(requestCode, endRowId);

        TaraRegisterJsonParser parser = new TaraRegisterJsonParser();
        parser.load(json);
        ArrayList<Visit> items = parser.taraRegisterList;
        // The paging values are copied before any check, so they reflect the page even when it is
        // then rejected.
        currentPage = parser.endRowId;
        totalCount = parser.pageSize;
        pageCount = items.size();

        if (parser.state == 0) {
            if (syncState == 1) {
                if (parser.deletedItems != null && parser.deletedItems.size() > 0) {
                    // Removed records are deleted by their filters before the upsert, so an item
                    // that is both deleted and returned in the same page ends up stored.
                    parser.deletedItems.deleteFrom("ccom_TaraRegister");
                }

                if (items.size() > 0) {
                    processedCount += items.size();
                    TaraRegisterDao dao = new TaraRegisterDao();

                    int offset = 0;
                    dao.database.getDatabase().beginTransaction();

                    try {
                        for (Visit item : items) {
                            // An update count of 0 means no matching row exists, so the record is
                            // inserted instead.
                            if (dao.update(item) == 0) {
                                dao.insert(item);
                            }
                            offset++;

                            // Committing each block of 1000 keeps a failure late in a large page
                            // from undoing the earlier blocks.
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
                        // The transaction is ended in finally, so an exception rolls back only the
                        // batch still open.
                        dao.closeInsertStatement();
                        dao.closeUpdateStatement();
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
