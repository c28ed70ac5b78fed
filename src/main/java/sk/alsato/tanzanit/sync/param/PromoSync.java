/*
 * Pulls pages of promotion rows from the server by request code 2250 and mirrors them into
 * prm_Promo. readEntityData deletes the rows the response lists as deleted, then updates or
 * inserts each returned promotion inside transactions committed every 1000 rows. A response state
 * other than 0 triggers fail(1). A syncState other than 1 triggers fail(2), and no rows change.
 */
package sk.alsato.tanzanit.sync.param;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.promoview.PromoDao;
import sk.alsato.tanzanit.promoview.PromoJsonLoader;
import sk.alsato.tanzanit.model5.TagRecord;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

/**
 * Synchronizes the table of promotions.
 */
public class PromoSync extends EntitySync<TagRecord>
{

    public PromoSync(SyncQueueRunner syncRunner)
    {
        super(syncRunner.session);
        requestCode = 2250;
        tableName = "prm_Promo";
    }

    @Override
    public void readEntityData(int startRowId)
            throws IOException, ParserConfigurationException, JSONException, SAXException
    {
        String plainText = SyncService.getEntity(requestCode, startRowId);
        PromoJsonLoader loader = new PromoJsonLoader();
        loader.load(plainText);
        ArrayList<TagRecord> list = loader.promos;
        // Copied before any check, so a failing page still leaves these set from its response.
        currentPage = loader.endRowId;
        totalCount = loader.pageSize;
        pageCount = list.size();
        if (loader.state == 0) {
            if (syncState == 1) {
                if (loader.deletedItems != null &&
                    loader.deletedItems.size() > 0) {
                    // Applying deletions before the upsert means a promotion deleted and resent in
                    // one page remains stored.
                    loader.deletedItems.deleteFrom("prm_Promo");
                }
                if (list.size() > 0) {
                    processedCount += list.size();
                    int pos = 0;
                    PromoDao promoDao = new PromoDao();
                    promoDao.database.getDb().beginTransaction();
                    try {
                        for (TagRecord rec : list) {
                            // If no row was updated the promotion is new locally and is inserted.
                            int rows = promoDao.updatePromo(rec);
                            if (rows == 0) {
                                promoDao.insertPromo(rec);
                            }
                            pos++;
                            // commit in batches of 1000 rows
                            if (pos % 1000 == 0) {
                                // A page of 2500 promotions commits at rows 1000 and 2000, then
                                // the last 500 through the mark after the loop.
                                promoDao.database.getDb().setTransactionSuccessful();
                                promoDao.database.getDb().endTransaction();
                                promoDao.database.getDb().beginTransaction();
                            }
                        }
                        promoDao.database.getDb().setTransactionSuccessful();
                    }
                    finally {
                        // An exception leaves the open batch without the success mark, so earlier
                        // batches stay committed; the statements are closed regardless.
                        promoDao.database.getDb().endTransaction();
                        promoDao.closeInsertStatement();
                        promoDao.closeUpdateStatement();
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
