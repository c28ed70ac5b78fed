/*
 * Moves view rows both ways between the server and prm_View. readEntityData pulls a page by
 * request code 2255, applies deletions and upserts the rows in batches of 1000. pushPendingViews
 * selects local records, fills in a missing call for each, then posts them one at a time through
 * saveView. On success saveView either resets the record's state or deletes the record. Both
 * directions add to processedCount for progress. pushPendingViews sets syncState to 2, which
 * readEntityData on the same instance answers with fail(2).
 */
package sk.alsato.tanzanit.sync.param;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.promoview.PromoViewDao;
import sk.alsato.tanzanit.promoview.PromoViewJson;
import sk.alsato.tanzanit.model2.CallTypeA;
import sk.alsato.tanzanit.model5.ReadingRecord;
import sk.alsato.tanzanit.model5.SyncCounts;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

/**
 * Synchronizes the table of views in both directions.
 */
public class ViewSync extends EntitySync<ReadingRecord>
{

    public ViewSync(SyncQueueRunner syncRunner)
    {
        super(syncRunner.session);
        requestCode = 2255;
        tableName = "prm_View";
    }

    /**
     * Posts one record to the server action SavePrmView. On response state 0 it counts the record
     * and then, if the record's state is not 1, sets its state to 0 by viewId; if the state is 1,
     * it deletes the record. Any other response state reports the server's message under code 2
     * and leaves the local record as it was.
     */
    private void saveView(ReadingRecord record)
            throws IOException, ParserConfigurationException, JSONException, SAXException
    {
        String viewData = PromoViewJson.toJson(record);
        String plainText = SyncService.postItem("SavePrmView", viewData);
        SyncResponse response = new SyncResponse();
        response.load(plainText);
        if (response.state == 0) {
            processedCount++;
            if (record != null) {
                if (record.state != 1) {
                    new PromoViewDao()
                            .updateStateUser(record.viewId, 0);
                } else {
                    record.deleteInTransaction();
                }
            }
        } else {
            reportError(2, response.errorMessage);
        }
    }

    @Override
    public void readEntityData(int startRowId)
            throws IOException, ParserConfigurationException, JSONException, SAXException
    {
        String plainText = SyncService.getEntity(requestCode, startRowId);
        PromoViewJson viewJson = new PromoViewJson();
        viewJson.load(plainText);
        ArrayList<ReadingRecord> viewList = viewJson.viewList;
        // Set before the state checks, so a failing page still updates the paging values.
        currentPage = viewJson.endRowId;
        totalCount = viewJson.pageSize;
        pageCount = viewList.size();
        if (viewJson.state == 0) {
            if (syncState == 1) {
                if (viewJson.deletedItems != null &&
                    viewJson.deletedItems.size() > 0) {
                    // Deleting first means a view both deleted and resent in this page ends up
                    // stored.
                    viewJson.deletedItems.deleteFrom("prm_View");
                }
                if (viewList.size() > 0) {
                    processedCount += viewList.size();
                    int pos = 0;
                    PromoViewDao viewDao = new PromoViewDao();
                    viewDao.database.getDb().beginTransaction();
                    try {
                        for (ReadingRecord rec : viewList) {
                            // When the compiled update touches no row, the view is inserted
                            // instead.
                            int rows = viewDao.updateCompiled(rec);
                            if (rows == 0) {
                                viewDao.insertCompiled(rec);
                            }
                            pos++;
                            // commit in batches of 1000 rows
                            if (pos % 1000 == 0) {
                                // A page of 2500 views commits after rows 1000 and 2000, and the
                                // final mark after the loop commits the last 500.
                                viewDao.database.getDb().setTransactionSuccessful();
                                viewDao.database.getDb().endTransaction();
                                viewDao.database.getDb().beginTransaction();
                            }
                        }
                        viewDao.database.getDb().setTransactionSuccessful();
                    }
                    finally {
                        // An exception ends the open batch without the success mark, while earlier
                        // batches stay committed; both statements are closed either way.
                        viewDao.database.getDb().endTransaction();
                        viewDao.closeInsertStatement();
                        viewDao.closeUpdateStatement();
                    }
                }
            } else {
                fail(2);
            }
        } else {
            fail(1);
        }
    }

    /**
     * Pushes locally pending views to the server.
     * @param state 1 selects the records by this value, any other value selects records whose state is not 1
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws JSONException
     * @throws SAXException
     */
    public void pushPendingViews(int state)
                throws IOException, ParserConfigurationException, JSONException, SAXException
    {
        // Progress is reported with 1 at the start and before each record, and with 2 after the
        // loop, including when the loop stops early.
        notifyProgress(processedCount, 1);
        // From here on readEntityData on this instance takes the fail(2) branch, since it writes
        // only while syncState is 1.
        syncState = 2;
        PromoViewDao viewDao = new PromoViewDao();
        viewDao.rowCount = 1;
        SyncCounts query = new SyncCounts();
        query.pending = 1;
        // State 1 is passed through query.cursor; any other value builds the filter "a.State != 1"
        // instead, since the format argument is the constant 1, not the parameter.
        if (state != 1) {
            query.subtitle =
                 String.format("a.State != %s", Integer.valueOf(1));
        } else {
            query.cursor = state;
        }
        ArrayList<ReadingRecord> pending = viewDao.list(query);
        // fill in missing locations before pushing
        for (ReadingRecord record : pending) {
            // The record's viewId is passed as sortOrder to the call-package PromoViewDao. Every
            // lookup finishes before the first post, so lookups run for all selected records even
            // if the push loop later stops.
            if (record.call == null) {
                sk.alsato.tanzanit.call.PromoViewDao callDao = new sk.alsato.tanzanit.call.PromoViewDao();
                CallTypeA callType = new CallTypeA();
                callType.sortOrder = record.viewId;
                record.call = callDao.findFirstView(callType);
            }
        }
        for (ReadingRecord record : pending) {
            // Checked before each post, so cancelling stops between records and those already sent
            // keep their local updates.
            if (!isActive()) {
                break;
            }
            notifyProgress(processedCount, 1);
            saveView(record);
        }
        notifyProgress(processedCount, 2);
    }
}
