/*
 * Brings one page of register rows into prm_ViewRegister. The class ViewRegisterSync serves as the
 * parser for the answer SyncService gives for request code 2256. The page's figures go into
 * EntitySync's counters, and deletions listed in the answer are applied. Each row then goes
 * through ViewRegisterDao: update, or insert when the update matched no row, with a commit after
 * every 1000 rows.
 */
package sk.alsato.tanzanit.sync.param;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.promoview.ViewRegisterDao;
import sk.alsato.tanzanit.promoview.ViewRegisterSync;
import sk.alsato.tanzanit.model5.SlotHistoryRecord;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class RegisterSync extends EntitySync<SlotHistoryRecord> {

    /**
     * requestCode and tableName are the only settings that differ between this class and its
     * sibling page syncs.
     */
    public RegisterSync(SyncQueueRunner runner) {
        super(runner.session);
        requestCode = 2256;
        tableName = "prm_ViewRegister";
    }

    @Override
    public void readEntityData(int nextPage) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String answer = SyncService.getEntity(requestCode, nextPage);
        ViewRegisterSync json = new ViewRegisterSync();
        json.load(answer);
        ArrayList<SlotHistoryRecord> slots = json.items;
        currentPage = json.endRowId;
        totalCount = json.pageSize;
        // pageCount is the number of rows in this answer, and it is set even when the page is
        // rejected below.
        pageCount = slots.size();

        if(json.state == 0) {
            // Reached only when the answer's state is 0. A syncState other than 1 then gives
            // fail(2) and nothing is deleted or written.
            if (syncState == 1) {
                if(json.deletedItems != null && json.deletedItems.size() > 0) {
                    json.deletedItems.deleteFrom("prm_ViewRegister");
                }

                // An empty page skips the DAO entirely: no transaction is opened and
                // processedCount is unchanged.
                if(slots.size() > 0) {
                    processedCount += slots.size();
                    ViewRegisterDao dao = new ViewRegisterDao();

                    dao.database.getDatabase().beginTransaction();
                    int imported = 0;
                    try {
                        for(SlotHistoryRecord m : slots) {
                            // The update's return value decides the path, and 0 means the record
                            // is inserted instead.
                            if(dao.update(m) == 0) {
                                dao.insert(m);
                            }
                            imported++;
                            // commit in batches of 1000 rows
                            if(imported % 1000 == 0) {
                                // Commits the finished batch and opens a fresh transaction before
                                // the next row. With 1000 rows exactly, the batch commits here,
                                // and the final setTransactionSuccessful then applies to an empty
                                // transaction.
                                dao.database.getDatabase().setTransactionSuccessful();
                                dao.database.getDatabase().endTransaction();
                                dao.database.getDatabase().beginTransaction();
                            }
                        }
                        dao.database.getDatabase().setTransactionSuccessful();
                    } finally {
                        // Runs on success and on exception alike, ending the transaction before
                        // closing the DAO's insert and update statements.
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
