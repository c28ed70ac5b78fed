/*
 * Pulls pages of page map rows from the server by request code 2252 and mirrors them into
 * prm_PageMap. readEntityData first deletes the rows the response lists as deleted, then updates
 * or inserts each returned row, committing every 1000 rows. A response state other than 0 leads to
 * fail(1). A syncState other than 1 leads to fail(2), and then nothing is written.
 */
package sk.alsato.tanzanit.sync.param;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.promoview.PageMapDao;
import sk.alsato.tanzanit.promoview.PageMapJsonLoader;
import sk.alsato.tanzanit.model5.AreaRecord;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

/**
 * Synchronizes the table of page maps.
 */
public class PageMapSync extends EntitySync<AreaRecord>
{
    public PageMapSync(SyncQueueRunner syncRunner)
    {
        super(syncRunner.session);
        requestCode = 2252;
        tableName = "prm_PageMap";
    }

    @Override
    public void readEntityData(int startRowId)
            throws IOException, ParserConfigurationException, JSONException, SAXException
    {
        String plainText = SyncService.getEntity(requestCode, startRowId);
        PageMapJsonLoader loader = new PageMapJsonLoader();
        loader.load(plainText);
        ArrayList<AreaRecord> mappings = loader.pageMaps;
        // Paging values are taken from the response before the state checks, so a failed page
        // still sets them.
        currentPage = loader.endRowId;
        totalCount = loader.pageSize;
        pageCount = mappings.size();
        if (loader.state == 0) {
            if (syncState == 1) {
                if (loader.deletedItems != null &&
                    loader.deletedItems.size() > 0) {
                    // Removing deleted rows before the upsert means a row both deleted and resent
                    // in this page survives.
                    loader.deletedItems.deleteFrom("prm_PageMap");
                }
                if (mappings.size() > 0) {
                    processedCount += mappings.size();
                    int pos = 0;
                    PageMapDao mappingDao = new PageMapDao();
                    mappingDao.database.getDb().beginTransaction();
                    try {
                        for (AreaRecord rec : mappings) {
                            // Zero updated rows means the mapping is not stored yet, so it is
                            // inserted.
                            int rows = mappingDao.updatePageMap(rec);
                            if (rows == 0) {
                                mappingDao.insertPageMap(rec);
                            }
                            pos++;
                            // commit in batches of 1000 rows
                            if (pos % 1000 == 0) {
                                // For 2500 mappings, commits happen after rows 1000 and 2000; the
                                // remaining 500 are committed after the loop.
                                mappingDao.database.getDb().setTransactionSuccessful();
                                mappingDao.database.getDb().endTransaction();
                                mappingDao.database.getDb().beginTransaction();
                            }
                        }
                        mappingDao.database.getDb().setTransactionSuccessful();
                    }
                    finally {
                        // On an exception the open batch ends without the success mark, so only
                        // that batch is lost; the insert and update statements are closed either
                        // way.
                        mappingDao.database.getDb().endTransaction();
                        mappingDao.closeInsertStatement();
                        mappingDao.closeUpdateStatement();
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
