/*
 * Copies the server's call-person records into the local call_Person table, one page per
 * readEntityData call. Paging values are stored from every reply. Rows are written only for a
 * reply with state 0 while syncState is 1: the listed deletions are applied first, then each
 * record is upserted, committing in batches of 1000.
 */
package sk.alsato.tanzanit.j.f.sync;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.call.CallPersonDao;
import sk.alsato.tanzanit.call.CallPersonSync;
import sk.alsato.tanzanit.model2.DocumentEntry;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class PersonSyncTask extends EntitySync<DocumentEntry> {
    public PersonSyncTask(OrderListSyncRunner runner) {
        super(runner.session);
        // requestCode names the server entity to page through; tableName is the matching local
        // table.
        requestCode = 2172;
        tableName = "call_Person";
    }

    /**
     * A reply with a non-zero state leads to fail(1). A valid reply that arrives while syncState
     * is not 1 leads to fail(2) with no database changes.
     */
    @Override
    public void readEntityData(int pageIndex) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String data = SyncService.getEntity(requestCode, pageIndex);
        CallPersonSync json = new CallPersonSync();
        json.load(data);
        ArrayList<DocumentEntry> list = json.list;
        currentPage = json.endRowId;
        totalCount = json.pageSize;
        pageCount = list.size();
        if (json.state == 0) {
            if (syncState == 1) {


                if (json.deletedItems != null && json.deletedItems.size() > 0) {
                    json.deletedItems.deleteFrom("call_Person");
                }

                if (list.size() > 0) {
                    processedCount += list.size();
                    CallPersonDao dao = new CallPersonDao();
                    dao.database.getDatabase().beginTransaction();
                    try {
                        int count = 0;
                        for (DocumentEntry record : list) {
                            count++;
                            // An update that affects 0 rows marks the record as new, so it is
                            // inserted.
                            if (dao.updateRecord(record) == 0) {
                                dao.insertRecord(record);
                            }
                            if (count % 1000 == 0) {
                                // Commits every 1000 rows, so a large page is split into separate
                                // transactions and an error keeps the batches already committed.
                                dao.database.getDatabase().setTransactionSuccessful();
                                dao.database.getDatabase().endTransaction();
                                dao.database.getDatabase().beginTransaction();
                            }
                        }
                        dao.database.getDatabase().setTransactionSuccessful();
                    } finally {
                        // Closes the transaction and both prepared statements even if the loop
                        // throws.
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
