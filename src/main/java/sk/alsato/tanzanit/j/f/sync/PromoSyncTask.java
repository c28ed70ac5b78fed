/*
 * Copies the server's call promos into the local call_Promo table one page at a time. Each reply
 * sets the paging values first. Only a reply with state 0 received while syncState is 1 changes
 * the table: the listed deletions are applied, then each returned promo is upserted in
 * transactions of at most 1000 rows.
 */
package sk.alsato.tanzanit.j.f.sync;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.call.CallPromoDao;
import sk.alsato.tanzanit.call.CallPromoJson;
import sk.alsato.tanzanit.model2.PromoEntry;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class PromoSyncTask extends EntitySync<PromoEntry> {
    public PromoSyncTask(OrderListSyncRunner runner) {
        super(runner.session);
        // requestCode identifies the server entity to fetch; tableName is the local table it
        // fills.
        requestCode = 2179;
        tableName = "call_Promo";
    }

    /**
     * A reply with a non-zero state goes to fail(1); a valid reply while syncState is not 1 goes
     * to fail(2) and leaves the table untouched.
     */
    @Override
    public void readEntityData(int pageIndex) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String data = SyncService.getEntity(requestCode, pageIndex);
        CallPromoJson json = new CallPromoJson();
        json.load(data);
        ArrayList<PromoEntry> list = json.callPromos;
        currentPage = json.endRowId;
        totalCount = json.pageSize;
        pageCount = list.size();
        if (json.state == 0) {
            if (syncState == 1) {


                if (json.deletedItems != null && json.deletedItems.size() > 0) {
                    json.deletedItems.deleteFrom("call_Promo");
                }

                if (list.size() > 0) {
                    processedCount += list.size();
                    CallPromoDao dao = new CallPromoDao();
                    dao.database.getDatabase().beginTransaction();
                    try {
                        int count = 0;
                        for (PromoEntry record : list) {
                            count++;
                            // Update, falling back to insert when no row was changed.
                            if (dao.update(record) == 0) {
                                dao.insert(record);
                            }
                            if (count % 1000 == 0) {
                                // Each 1000th promo commits the batch and begins a new
                                // transaction, so an error later in the page loses only the
                                // uncommitted rows.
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
            } else {
                fail(2);
            }
        } else {
            fail(1);
        }

    }
}
