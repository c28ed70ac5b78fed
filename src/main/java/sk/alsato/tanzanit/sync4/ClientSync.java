/*
 * Pulls one page of client register rows from the sync service and stores them in the local
 * reg_Client table. readEntityData fetches the page for requestCode at the given offset and parses
 * it with RegisterInfoParser. It copies the paging values into the inherited counters, applies
 * server deletions, then upserts each Order in transactions committed every 1000 rows. A nonzero
 * parse state or a syncState other than 1 leads to fail instead.
 */
package sk.alsato.tanzanit.sync4;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.dao2.ClientRegisterDao;
import sk.alsato.tanzanit.dao2.RegisterInfoParser;
import sk.alsato.tanzanit.records.Order;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class ClientSync extends EntitySync<Order> {
    public ClientSync(RegistrationSyncRunner runner) {
        super(runner.session);
        // readEntityData passes requestCode to SyncService.getEntity to choose the entity being
        // pulled.
        this.requestCode = 1000;
        this.tableName = "reg_Client";
    }

    @Override
    public void readEntityData(int offsetNumber) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String jonString = SyncService.getEntity(requestCode, offsetNumber);
        RegisterInfoParser mapper = new RegisterInfoParser();
        mapper.load(jonString);
        ArrayList<Order> items = mapper.registers;
        // These counters are set before the state checks, so they change even for a page that is
        // then rejected.
        currentPage = mapper.endRowId;
        totalCount = mapper.pageSize;
        pageCount = items.size();
        if (mapper.state == 0) {
            if (syncState == 1) {
                if (mapper.deletedItems != null && mapper.deletedItems.size() > 0) {
                    // Deletions run first and outside the upsert transaction, so an id that is
                    // both deleted and sent in items is inserted again.
                    mapper.deletedItems.deleteFrom("reg_Client");
                }
                if (items.size() > 0) {
                    processedCount += items.size();
                    ClientRegisterDao dao = new ClientRegisterDao();
                    dao.database.getDatabase().beginTransaction();
                    try {
                        int n = 0;
                        for (Order item: items) {
                            if (dao.updateRecord(item) == 0) {
                                dao.insertRecord(item);
                            }
                            n++;
                            // commit in batches of 1000 rows
                            if (n % 1000 == 0) {
                                dao.database.getDatabase().setTransactionSuccessful();
                                dao.database.getDatabase().endTransaction();
                                dao.database.getDatabase().beginTransaction();
                            }
                        }
                        // Marks the last partial batch: with 2500 items the loop commits after
                        // rows 1000 and 2000, and this call covers rows 2001 to 2500.
                        dao.database.getDatabase().setTransactionSuccessful();
                    } finally {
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
