/*
 * Fetches one page for request code 2180 from SyncService, parses it with PromoProductJson and
 * writes its entries into call_PromoProduct. The paging values go into the inherited EntitySync
 * fields first, so they are set even for a rejected page. Rows are applied only when the parser's
 * state is 0 and syncState is 1; otherwise fail gets 1 or 2. An accepted page first hands its
 * deleted items to deleteFrom, then upserts each entry in transactions that are closed every 1000
 * rows.
 */
package sk.alsato.tanzanit.j.f.sync;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.call.PromoProductDao;
import sk.alsato.tanzanit.call.PromoProductJson;
import sk.alsato.tanzanit.model2.ContactEntry;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class PromoProductSync extends EntitySync<ContactEntry> {

    public PromoProductSync(OrderListSyncRunner syncRunner) {
        super(syncRunner.session);
        this.requestCode = 2180;
        this.tableName = "call_PromoProduct";
    }

    @Override
    public void readEntityData(int page) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String entityJson = SyncService.getEntity(this.requestCode, page);
        PromoProductJson promoProductJson = new PromoProductJson();
        promoProductJson.load(entityJson);
        ArrayList<ContactEntry> entries = promoProductJson.products;
        // currentPage takes the end row id, not the page argument, and totalCount takes pageSize.
        currentPage = promoProductJson.endRowId;
        this.totalCount = promoProductJson.pageSize;
        pageCount = entries.size();
        if (promoProductJson.state == 0) {
            if (syncState == 1) {
                if (!(promoProductJson.deletedItems == null || promoProductJson.deletedItems.size() <= 0)) {
                    promoProductJson.deletedItems.deleteFrom("call_PromoProduct");
                }
                if (entries.size() > 0) {
                    // Counted before writing, so a write that throws still leaves the whole page
                    // counted.
                    this.processedCount += entries.size();
                    PromoProductDao productDao = new PromoProductDao();
                    int i = 0;
                    productDao.database.getDb().beginTransaction();
                    try {
                        Iterator it = entries.iterator();
                        while (it.hasNext()) {
                            ContactEntry entry = (ContactEntry) it.next();
                            // A result of 0 means no row was changed, so the entry is inserted
                            // instead.
                            if (productDao.update(entry) == 0) {
                                productDao.insert(entry);
                            }
                            i++;
                            // commit in batches of 1000 rows
                            if (i % 1000 == 0) {
                                // With 2500 entries, batches end here at i = 1000 and 2000, and
                                // the last 500 end after the loop.
                                productDao.database.getDb().setTransactionSuccessful();
                                productDao.database.getDb().endTransaction();
                                productDao.database.getDb().beginTransaction();
                            }
                        }
                        productDao.database.getDb().setTransactionSuccessful();
                    } finally {
                        // Runs on every path: an exception that skips the success mark leaves the
                        // open batch ended unmarked.
                        productDao.database.getDb().endTransaction();
                        productDao.closeInsertStatement();
                        productDao.closeUpdateStatement();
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
