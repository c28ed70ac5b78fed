/*
 * Reads one page for request code 2185 from SyncService, parses it with PromoViewJsonParser and
 * stores the views in call_PromoView. The parser's end row id, page size and list size are copied
 * to inherited fields before any check. Writing happens only when the parser state is 0 and
 * syncState is 1; otherwise fail is called with 1 or 2 respectively. Deleted items go to
 * deleteFrom first, then each view is updated or, when nothing matched, inserted, with a
 * transaction closed after every 1000 rows.
 */
package sk.alsato.tanzanit.j.f.sync;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.call.PromoViewDao;
import sk.alsato.tanzanit.call.PromoViewJsonParser;
import sk.alsato.tanzanit.model2.CallPerson;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class PromoViewSync extends EntitySync<CallPerson> {

    /**
     * The runner's session goes to EntitySync, and the request code and table name drive
     * readEntityData.
     */
    public PromoViewSync(OrderListSyncRunner syncRunner) {
        super(syncRunner.session);
        this.requestCode = 2185;
        this.tableName = "call_PromoView";
    }

    @Override
    public void readEntityData(int page) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String entityJson = SyncService.getEntity(this.requestCode, page);
        PromoViewJsonParser promoViewJsonParser = new PromoViewJsonParser();
        promoViewJsonParser.load(entityJson);
        ArrayList<CallPerson> products = promoViewJsonParser.views;
        currentPage = promoViewJsonParser.endRowId;
        this.totalCount = promoViewJsonParser.pageSize;
        pageCount = products.size();
        if (promoViewJsonParser.state == 0) {
            if (syncState == 1) {
                if (!(promoViewJsonParser.deletedItems == null || promoViewJsonParser.deletedItems.size() <= 0)) {
                    promoViewJsonParser.deletedItems.deleteFrom("call_PromoView");
                }
                // A page with no views returns here, though any deletions above are already
                // applied.
                if (products.size() > 0) {
                    this.processedCount += products.size();
                    PromoViewDao promoViewDao = new PromoViewDao();
                    int i = 0;
                    promoViewDao.database.getDb().beginTransaction();
                    try {
                        Iterator it = products.iterator();
                        while (it.hasNext()) {
                            CallPerson entry = (CallPerson) it.next();
                            if (promoViewDao.updateView(entry) == 0) {
                                promoViewDao.insertView(entry);
                            }
                            i++;
                            // commit in batches of 1000 rows
                            if (i % 1000 == 0) {
                                // Mark, end and reopen: each full batch of 1000 is finished before
                                // the next starts, so 1000 views give one batch here and an empty
                                // one closed after the loop.
                                promoViewDao.database.getDb().setTransactionSuccessful();
                                promoViewDao.database.getDb().endTransaction();
                                promoViewDao.database.getDb().beginTransaction();
                            }
                        }
                        promoViewDao.database.getDb().setTransactionSuccessful();
                    } finally {
                        // Also closes the DAO's insert and update statements, whether or not the
                        // loop threw.
                        promoViewDao.database.getDb().endTransaction();
                        promoViewDao.closeInsertStatement();
                        promoViewDao.closeUpdateStatement();
                    }
                } else {
                    return;
                }
            } else {
                fail(2);
            }
        } else {
            fail(1);
        }
    }
}
