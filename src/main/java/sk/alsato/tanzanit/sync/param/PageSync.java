/*
 * Pulls pages of page rows from the server by request code 2251 and mirrors them into prm_Page.
 * Each readEntityData call deletes the rows the response marks as deleted, then updates or inserts
 * every returned row, committing the transaction every 1000 rows. A non-zero response state causes
 * fail(1). A syncState other than 1 causes fail(2) without touching the table.
 */
package sk.alsato.tanzanit.sync.param;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.promoview.PageJsonLoader;
import sk.alsato.tanzanit.promoview.PromoPageDao;
import sk.alsato.tanzanit.model5.DeviceRecord;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

/**
 * Synchronizes the table of pages.
 */
public class PageSync extends EntitySync<DeviceRecord>
{

    public PageSync(SyncQueueRunner syncRunner)
    {
        super(syncRunner.session);
        requestCode = 2251;
        tableName = "prm_Page";
    }

    @Override
    public void readEntityData(int startRowId)
            throws IOException, ParserConfigurationException, JSONException, SAXException
    {
        String plainText = SyncService.getEntity(requestCode, startRowId);
        PageJsonLoader loader = new PageJsonLoader();
        loader.load(plainText);
        ArrayList<DeviceRecord> pages = loader.pages;
        // Set before the state checks, so these hold the response's values even when the page
        // fails.
        currentPage = loader.endRowId;
        totalCount = loader.pageSize;
        pageCount = pages.size();
        if (loader.state == 0) {
            if (syncState == 1) {
                if (loader.deletedItems != null &&
                    loader.deletedItems.size() > 0) {
                    // Deletes run first, so a page that both deletes and resends a row leaves that
                    // row stored.
                    loader.deletedItems.deleteFrom("prm_Page");
                }
                if (pages.size() > 0) {
                    processedCount += pages.size();
                    int pos = 0;
                    PromoPageDao pageDao = new PromoPageDao();
                    pageDao.database.getDb().beginTransaction();
                    try {
                        for (DeviceRecord rec : pages) {
                            // An update affecting 0 rows falls back to an insert, giving an upsert
                            // per page row.
                            int rows = pageDao.updateRow(rec);
                            if (rows == 0) {
                                pageDao.insertRow(rec);
                            }
                            pos++;
                            // commit in batches of 1000 rows
                            if (pos % 1000 == 0) {
                                // With 2500 pages this commits after rows 1000 and 2000, and the
                                // final mark after the loop commits the last 500.
                                pageDao.database.getDb().setTransactionSuccessful();
                                pageDao.database.getDb().endTransaction();
                                pageDao.database.getDb().beginTransaction();
                            }
                        }
                        pageDao.database.getDb().setTransactionSuccessful();
                    }
                    finally {
                        // If the loop throws, the current batch ends without the success mark
                        // while earlier batches remain; both statements are closed on every path.
                        pageDao.database.getDb().endTransaction();
                        pageDao.closeInsertStatement();
                        pageDao.closeUpdateStatement();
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
