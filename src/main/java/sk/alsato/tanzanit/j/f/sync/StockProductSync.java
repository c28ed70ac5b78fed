/*
 * Gets one page for request code 2176 from SyncService, parses it with CallStockProductJson and
 * upserts the items into call_StockProduct. Before the response is checked, the parser's end row
 * id, page size and item count are stored in the inherited fields. Items are written only for
 * parser state 0 while syncState is 1, and fail(1) or fail(2) is called otherwise. Deleted items
 * are handed to deleteFrom before any item is written, and writes run in transactions closed every
 * 1000 items.
 */
package sk.alsato.tanzanit.j.f.sync;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.call.CallStockProductDao;
import sk.alsato.tanzanit.call.CallStockProductJson;
import sk.alsato.tanzanit.model2.InvoiceItem;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class StockProductSync extends EntitySync<InvoiceItem> {

    /**
     * Stores the runner's session through EntitySync and sets the request code and table used by
     * readEntityData.
     */
    public StockProductSync(OrderListSyncRunner syncRunner) {
        super(syncRunner.session);
        this.requestCode = 2176;
        this.tableName = "call_StockProduct";
    }

    @Override
    public void readEntityData(int page) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String entityJson = SyncService.getEntity(this.requestCode, page);
        CallStockProductJson callStockProductJson = new CallStockProductJson();
        callStockProductJson.load(entityJson);
        ArrayList<InvoiceItem> items = callStockProductJson.items;
        currentPage = callStockProductJson.endRowId;
        this.totalCount = callStockProductJson.pageSize;
        pageCount = items.size();
        if (callStockProductJson.state == 0) {
            if (syncState == 1) {
                if (!(callStockProductJson.deletedItems == null || callStockProductJson.deletedItems.size() <= 0)) {
                    callStockProductJson.deletedItems.deleteFrom("call_StockProduct");
                }
                if (items.size() > 0) {
                    // Incremented by the page size before writing; an exception in the loop does
                    // not undo it.
                    this.processedCount += items.size();
                    CallStockProductDao callStockProductDao = new CallStockProductDao();
                    int i = 0;
                    callStockProductDao.database.getDb().beginTransaction();
                    try {
                        Iterator it = items.iterator();
                        while (it.hasNext()) {
                            InvoiceItem item = (InvoiceItem) it.next();
                            // When updateRecord changes 0 rows the item has no matching row and is
                            // inserted.
                            if (callStockProductDao.updateRecord(item) == 0) {
                                callStockProductDao.insertRecord(item);
                            }
                            i++;
                            // commit in batches of 1000 rows
                            if (i % 1000 == 0) {
                                // With 3000 items, batches close here at 1000, 2000 and 3000, and
                                // the mark after the loop covers an empty one.
                                callStockProductDao.database.getDb().setTransactionSuccessful();
                                callStockProductDao.database.getDb().endTransaction();
                                callStockProductDao.database.getDb().beginTransaction();
                            }
                        }
                        callStockProductDao.database.getDb().setTransactionSuccessful();
                    } finally {
                        callStockProductDao.database.getDb().endTransaction();
                        callStockProductDao.closeInsertStatement();
                        callStockProductDao.closeUpdateStatement();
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
