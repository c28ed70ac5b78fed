/*
 * Brings one page of person rows into prm_ViewPerson. SyncService.getEntity returns the answer for
 * request code 2257, and ViewPersonJson parses it. The paging values go into EntitySync's
 * counters. Deletions named in the answer are applied first, and each row is then written through
 * ViewPersonDao as an update, or as an insert if no row was updated. Writes are grouped into
 * transactions of at most 1000 rows.
 */
package sk.alsato.tanzanit.sync.param;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.promoview.ViewPersonDao;
import sk.alsato.tanzanit.promoview.ViewPersonJson;
import sk.alsato.tanzanit.model5.SlotRecord;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class PersonSync extends EntitySync<SlotRecord> {

    /**
     * The runner only supplies the session. The request code and table name fixed here are what
     * readEntityData uses to fetch and delete.
     */
    public PersonSync(SyncQueueRunner runner) {
        super(runner.session);
        requestCode = 2257;
        tableName = "prm_ViewPerson";
    }

    @Override
    public void readEntityData(int nextPage) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String answer = SyncService.getEntity(requestCode, nextPage);
        ViewPersonJson json = new ViewPersonJson();
        json.load(answer);
        ArrayList<SlotRecord> slots = json.items;
        // Set from the parsed answer on every call, including calls that end in fail(1) or fail(2)
        // below.
        currentPage = json.endRowId;
        totalCount = json.pageSize;
        pageCount = slots.size();

        if(json.state == 0) {
            if (syncState == 1) {
                // Deletions are applied before this page's rows are written, and outside the
                // transaction opened below.
                if(json.deletedItems != null && json.deletedItems.size() > 0) {
                    json.deletedItems.deleteFrom("prm_ViewPerson");
                }

                if(slots.size() > 0) {
                    // Counts every row of the page at once, before any write. If a write throws,
                    // the whole page is still included.
                    processedCount += slots.size();
                    ViewPersonDao dao = new ViewPersonDao();

                    dao.database.getDatabase().beginTransaction();
                    int imported = 0;
                    try {
                        for(SlotRecord m : slots) {
                            // updatePerson returning 0 makes the row an insert, so each record
                            // ends as exactly one update or one insert.
                            if(dao.updatePerson(m) == 0) {
                                dao.insertPerson(m);
                            }
                            imported++;
                            // commit in batches of 1000 rows
                            if(imported % 1000 == 0) {
                                // Marking the batch successful and opening a new transaction keeps
                                // each transaction at no more than 1000 rows. For example, row
                                // 1000 closes the first batch and row 1001 starts the second.
                                dao.database.getDatabase().setTransactionSuccessful();
                                dao.database.getDatabase().endTransaction();
                                dao.database.getDatabase().beginTransaction();
                            }
                        }
                        dao.database.getDatabase().setTransactionSuccessful();
                    } finally {
                        // Always ends the open transaction, even after an exception. Its rows were
                        // marked successful only if the loop finished. Statements are closed after
                        // that.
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
