/*
 * Synchronises one page of multimedia records, request code 2303, into ccom_Multimedia without
 * touching any files. readEntityData fetches the page at endRowId and records the paging figures.
 * It then deletes the rows the server lists as removed and upserts the rest, committing every 1000
 * rows. A parser state other than 0 leads to fail(1); otherwise syncState other than 1 leads to
 * fail(2).
 */
package sk.alsato.tanzanit.sync.entity.tara;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.dao.MultimediaDao;
import sk.alsato.tanzanit.dao.MultimediaJsonParser;
import sk.alsato.tanzanit.model3.Invoice;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class MultimediaSync extends EntitySync<Invoice> {

    public MultimediaSync(TaraSyncRunner syncRunner) {
        super(syncRunner.session);
        requestCode = 2303;
        tableName = "ccom_Multimedia";
    }

    @Override
    public void readEntityData(int endRowId) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String json = SyncService.getEntity(requestCode, endRowId);

        MultimediaJsonParser parser = new MultimediaJsonParser();
        parser.load(json);
        ArrayList<Invoice> items = parser.multimediaList;
        // Paging values are stored before the state check, so a failed page still updates
        // currentPage, totalCount and pageCount.
        currentPage = parser.endRowId;
        totalCount = parser.pageSize;
        pageCount = items.size();

        if (parser.state == 0) {
            if (syncState == 1) {
                if (parser.deletedItems != null && parser.deletedItems.size() > 0) {
                    // Deleted rows are removed directly by their filters, since no files are tied
                    // to these records.
                    parser.deletedItems.deleteFrom("ccom_Multimedia");
                }

                if (items.size() > 0) {
                    processedCount += items.size();
                    MultimediaDao dao = new MultimediaDao();

                    int offset = 0;
                    dao.database.getDatabase().beginTransaction();

                    try {
                        for (Invoice item : items) {
                            // An update count of 0 means the record is new, so it is inserted;
                            // existing records are overwritten in place.
                            if (dao.updateMultimedia(item) == 0) {
                                dao.insertMultimedia(item);
                            }
                            offset++;

                            // Commits each block of 1000 rows separately, so a failure later in
                            // the page keeps the earlier blocks stored.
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
                        // Ending the transaction in finally rolls back only the last unmarked
                        // batch when the loop throws.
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
