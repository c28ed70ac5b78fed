/*
 * Brings one page of next-step rows from the server into the local table prm_ViewNextStep.
 * readEntityData gets the page from SyncService with this class's request code and parses it with
 * ViewNextStepJson. It copies the paging figures into the inherited counters and applies the
 * listed deletions. It then updates or inserts each row through ViewNextStepDao inside
 * transactions that commit every 1000 rows. EntitySync decides when this per-page step runs.
 */
package sk.alsato.tanzanit.sync.param;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.promoview.ViewNextStepDao;
import sk.alsato.tanzanit.promoview.ViewNextStepJson;
import sk.alsato.tanzanit.model5.ZoneRecord;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class NextStepSync extends EntitySync<ZoneRecord> {

    /**
     * Takes the session from the runner. requestCode picks the entity that SyncService.getEntity
     * returns, and tableName names the local table that is written.
     */
    public NextStepSync(SyncQueueRunner runner) {
        super(runner.session);
        requestCode = 2258;
        tableName = "prm_ViewNextStep";
    }

    @Override
    public void readEntityData(int nextPage) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String answer = SyncService.getEntity(requestCode, nextPage);
        ViewNextStepJson json = new ViewNextStepJson();
        json.load(answer);
        ArrayList<ZoneRecord> slots = json.items;
        // These counters are set before state is checked, so they hold this page's figures even
        // when the method ends in fail.
        currentPage = json.endRowId;
        totalCount = json.pageSize;
        pageCount = slots.size();

        // A nonzero json.state leads to fail(1), and state 0 with a syncState other than 1 leads
        // to fail(2). Rows are deleted or written only when both checks pass.
        if(json.state == 0) {
            if (syncState == 1) {
                if(json.deletedItems != null && json.deletedItems.size() > 0) {
                    json.deletedItems.deleteFrom("prm_ViewNextStep");
                }

                if(slots.size() > 0) {
                    processedCount += slots.size();
                    ViewNextStepDao dao = new ViewNextStepDao();

                    dao.database.getDatabase().beginTransaction();
                    int imported = 0;
                    try {
                        for(ZoneRecord m : slots) {
                            // An update result of 0 is read as "no local row matched", so the
                            // record is inserted instead; no record is both updated and inserted.
                            if(dao.updateNextStep(m) == 0) {
                                dao.insertNextStep(m);
                            }
                            imported++;
                            // commit in batches of 1000 rows
                            if(imported % 1000 == 0) {
                                // Example: 2500 rows end three transactions, after rows 1000 and
                                // 2000, and the last 500 rows at the final
                                // setTransactionSuccessful.
                                dao.database.getDatabase().setTransactionSuccessful();
                                dao.database.getDatabase().endTransaction();
                                dao.database.getDatabase().beginTransaction();
                            }
                        }
                        dao.database.getDatabase().setTransactionSuccessful();
                    } finally {
                        // Runs whether or not a row threw. The final setTransactionSuccessful is
                        // reached only when the loop completes, and here the DAO's insert and
                        // update statements are closed after the transaction ends.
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
