/*
 * Pulls one page of contact values for the reg_ContactValue table and merges them into the local
 * database. readEntityData fetches by requestCode and offset, parses with ContactValueJson and
 * records the paging values. It applies server deletions, then inserts or updates each Invoice2,
 * keyed by number, in transactions committed every 1000 written rows. Existing rows whose incoming
 * lineCount is 2 are left untouched, and new ones with lineCount 2 are stored with 4.
 */
package sk.alsato.tanzanit.sync4;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.dao2.ContactValueDao2;
import sk.alsato.tanzanit.dao2.ContactValueJson;
import sk.alsato.tanzanit.records.Invoice2;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class ContactValueSync extends EntitySync<Invoice2> {
    public ContactValueSync(RegistrationSyncRunner runner) {
        super(runner.session);
        this.requestCode = 1025;
        this.tableName = "reg_ContactValue";
    }

    @Override
    public void readEntityData(int offsetNumber) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String jonString = SyncService.getEntity(requestCode, offsetNumber);
        ContactValueJson mapper = new ContactValueJson();
        mapper.load(jonString);
        ArrayList<Invoice2> items = mapper.values;
        currentPage = mapper.endRowId;
        totalCount = mapper.pageSize;
        pageCount = items.size();
        if (mapper.state == 0) {
            if (syncState == 1) {
                if (mapper.deletedItems != null && mapper.deletedItems.size() > 0) {
                    mapper.deletedItems.deleteFrom("reg_ContactValue");
                }
                if (items.size() > 0) {
                    // Counts every item on the page, including those the loop later skips.
                    processedCount += items.size();
                    ContactValueDao2 dao = new ContactValueDao2();
                    dao.database.getDatabase().beginTransaction();
                    try {
                        int n = 0;
                        for (Invoice2 item: items) {
                            // An existence check picks the write here, rather than trying an
                            // update first.
                            if (dao.existsById(item.number)) {
                                // continue bypasses n++, so skipped rows do not count toward the
                                // 1000-row batch; a page of 1500 items with 600 skipped writes 900
                                // rows and commits only once, after the loop.
                                if (item.lineCount == 2) continue;
                                dao.update(item);
                            } else {
                                if (item.lineCount == 2) item.lineCount = 4;
                                dao.insert(item);
                            }
                            n++;
                            // commit in batches of 1000 rows
                            if (n % 1000 == 0) {
                                dao.database.getDatabase().setTransactionSuccessful();
                                dao.database.getDatabase().endTransaction();
                                dao.database.getDatabase().beginTransaction();
                            }
                        }
                        dao.database.getDatabase().setTransactionSuccessful();
                    } finally {
                        dao.closeInsertStatement();
                        dao.closeUpdateStatement();
                        // Runs after the statements are closed; if an exception skipped
                        // setTransactionSuccessful, the open batch ends without being marked
                        // successful.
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
