/*
 * Brings one page of Document rows into reg_Address. SyncService.getEntity returns the answer for
 * request code 1024, AddressJsonMapper parses it, and deleted items are removed. Rows are then
 * written through AddressDao, and a record's version field decides whether it is skipped, updated,
 * or inserted. Writes are committed every 1000 counted rows.
 */
package sk.alsato.tanzanit.sync4;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.dao2.AddressDao;
import sk.alsato.tanzanit.dao2.AddressJsonMapper;
import sk.alsato.tanzanit.records.Document;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class AddressSync extends EntitySync<Document> {

    public AddressSync(RegistrationSyncRunner runner) {
        super(runner.session);
        requestCode = 1024;
        tableName = "reg_Address";
    }

    @Override
    public void readEntityData(int nextPage) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String answer = SyncService.getEntity(requestCode, nextPage);
        AddressJsonMapper json = new AddressJsonMapper();
        json.load(answer);
        ArrayList<Document> others = json.addresses;
        // Set from the answer before any check, so they reflect this page even when it is
        // rejected.
        currentPage = json.endRowId;
        totalCount = json.pageSize;
        pageCount = others.size();

        // Nonzero json.state gives fail(1), and syncState other than 1 gives fail(2).
        if(json.state == 0) {
            if (syncState == 1) {
                if(json.deletedItems != null && json.deletedItems.size() > 0) {
                    json.deletedItems.deleteFrom("reg_Address");
                }

                if(others.size() > 0) {
                    // Includes the records that the loop later skips, so this count can exceed the
                    // number of rows actually written.
                    processedCount += others.size();
                    AddressDao dao = new AddressDao();

                    dao.database.getDatabase().beginTransaction();
                    int imported = 0;
                    try {
                        for(Document m : others) {
                            // Whether a local row exists is looked up by m.kind, not by an
                            // update's row count.
                            if(dao.existsById(m.kind)) {
                                // existing records with version 2 are left untouched
                                if(m.version == 2) {
                                    // The continue also skips imported++, so skipped records do
                                    // not count toward the 1000-row batch.
                                    continue;
                                } else {
                                    dao.updateCompiled(m);
                                }
                            } else {
                                if(m.version == 2) {
                                    // A new record that arrives with version 2 is inserted with
                                    // version 4. This changes the parsed object itself; other
                                    // versions are inserted as received.
                                    m.version = 4;
                                }
                                dao.insert(m);
                            }
                            imported++;
                            // commit in batches of 1000 rows
                            if(imported % 1000 == 0) {
                                dao.database.getDatabase().setTransactionSuccessful();
                                dao.database.getDatabase().endTransaction();
                                dao.database.getDatabase().beginTransaction();
                            }
                        }
                        dao.database.getDatabase().setTransactionSuccessful();
                    } finally {
                        // Here the statements are closed before the transaction is ended; the
                        // finally block runs whether or not the loop threw.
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
