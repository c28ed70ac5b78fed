/*
 * Brings one page of Ticket rows into creg_BlockChainProduct. SyncService.getEntity returns the
 * answer for request code 2110, and BlockChainProductJson parses it. After the paging counters are
 * filled and deletions applied, each ticket is written through BlockChainProductDao as an update,
 * or as an insert if the update matched nothing. A transaction is committed after every 1000 rows.
 */
package sk.alsato.tanzanit.sync4;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.dao2.BlockChainProductDao;
import sk.alsato.tanzanit.dao2.BlockChainProductJson;
import sk.alsato.tanzanit.records.Ticket;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class BlockChainProductSync extends EntitySync<Ticket> {

    /**
     * The runner supplies the session. This sync is the first one that
     * RegistrationSyncRunner.syncAll starts.
     */
    public BlockChainProductSync(RegistrationSyncRunner runner) {
        super(runner.session);
        requestCode = 2110;
        tableName = "creg_BlockChainProduct";
    }

    @Override
    public void readEntityData(int nextPage) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String answer = SyncService.getEntity(requestCode, nextPage);
        BlockChainProductJson json = new BlockChainProductJson();
        json.load(answer);
        ArrayList<Ticket> others = json.items;
        // Filled from the answer even when the page is then refused by one of the checks below.
        currentPage = json.endRowId;
        totalCount = json.pageSize;
        pageCount = others.size();

        // json.state must be 0 and syncState must be 1, otherwise fail(1) or fail(2) is called
        // respectively.
        if(json.state == 0) {
            if (syncState == 1) {
                if(json.deletedItems != null && json.deletedItems.size() > 0) {
                    json.deletedItems.deleteFrom("creg_BlockChainProduct");
                }

                if(others.size() > 0) {
                    // The whole page is counted before writing begins.
                    processedCount += others.size();
                    BlockChainProductDao dao = new BlockChainProductDao();

                    dao.database.getDatabase().beginTransaction();
                    int imported = 0;
                    try {
                        for(Ticket m : others) {
                            // An update count of 0 leads to insert, so a ticket with no local row
                            // is added.
                            if(dao.update(m) == 0) {
                                dao.insert(m);
                            }
                            imported++;
                            // commit in batches of 1000 rows
                            if(imported % 1000 == 0) {
                                // Example: 3000 rows commit three batches of 1000 here, and the
                                // closing setTransactionSuccessful then covers an empty
                                // transaction.
                                dao.database.getDatabase().setTransactionSuccessful();
                                dao.database.getDatabase().endTransaction();
                                dao.database.getDatabase().beginTransaction();
                            }
                        }
                        dao.database.getDatabase().setTransactionSuccessful();
                    } finally {
                        // Closing the statements before endTransaction is the order used here. The
                        // finally block runs even when a write throws.
                        dao.closeInsertStatement();
                        dao.closeUpdateStatement();
                        dao.database.getDatabase().endTransaction();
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
