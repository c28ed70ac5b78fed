/*
 * Pulls pages of next-step rows from the server by request code 2254 and mirrors them into
 * prm_NextStep. Each readEntityData call first removes the rows the response marks as deleted,
 * then updates or inserts every returned step, committing the transaction every 1000 rows. A
 * response state other than 0 leads to fail(1). A syncState other than 1 leads to fail(2), and
 * nothing is written.
 */
package sk.alsato.tanzanit.sync.param;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.promoview.PromoNextStepDao;
import sk.alsato.tanzanit.promoview.PromoNextStepJsonReader;
import sk.alsato.tanzanit.model5.ScheduleRecord;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

/**
 * Synchronizes the table of next steps.
 */
public class StepSync extends EntitySync<ScheduleRecord>
{

    public StepSync(SyncQueueRunner syncRunner)
    {
        super(syncRunner.session);
        requestCode = 2254;
        tableName = "prm_NextStep";
    }

    @Override
    public void readEntityData(int startRowId)
            throws IOException, ParserConfigurationException, JSONException, SAXException
    {
        String plainText = SyncService.getEntity(requestCode, startRowId);
        PromoNextStepJsonReader reader = new PromoNextStepJsonReader();
        reader.load(plainText);
        ArrayList<ScheduleRecord> steps = reader.items;
        // Taken from the response before the state checks, so these are set even when the page
        // then fails.
        currentPage = reader.endRowId;
        totalCount = reader.pageSize;
        pageCount = steps.size();
        if (reader.state == 0) {
            if (syncState == 1) {
                if (reader.deletedItems != null &&
                    reader.deletedItems.size() > 0) {
                    // Deletion precedes the upsert, so a step that is both deleted and resent in
                    // this page stays present.
                    reader.deletedItems.deleteFrom("prm_NextStep");
                }
                if (steps.size() > 0) {
                    processedCount += steps.size();
                    int pos = 0;
                    PromoNextStepDao stepDao = new PromoNextStepDao();
                    stepDao.database.getDb().beginTransaction();
                    try {
                        for (ScheduleRecord rec : steps) {
                            // An update that matches no row means the step is new here, so it is
                            // inserted.
                            int rows = stepDao.updateRow(rec);
                            if (rows == 0) {
                                stepDao.insertRow(rec);
                            }
                            pos++;
                            // commit in batches of 1000 rows
                            if (pos % 1000 == 0) {
                                // With 2500 steps, commits happen after rows 1000 and 2000, and
                                // the last 500 are committed after the loop.
                                stepDao.database.getDb().setTransactionSuccessful();
                                stepDao.database.getDb().endTransaction();
                                stepDao.database.getDb().beginTransaction();
                            }
                        }
                        stepDao.database.getDb().setTransactionSuccessful();
                    }
                    finally {
                        // If the loop throws, this ends the current batch without the success
                        // mark, keeping earlier batches; both statements are closed on every path.
                        stepDao.database.getDb().endTransaction();
                        stepDao.closeInsertStatement();
                        stepDao.closeUpdateStatement();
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
