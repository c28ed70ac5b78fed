/*
 * Brings one page of Contact rows into reg_BankAccount. BankAccountJson parses the answer that
 * SyncService returns for request code 1026, and its items become the page, and deleted items are
 * removed first. BankAccountDao then writes each row, with its priority field steering between
 * skip, updateCompiled and insertCompiled. Every 1000 written rows are committed as one
 * transaction.
 */
package sk.alsato.tanzanit.sync4;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.dao2.BankAccountDao;
import sk.alsato.tanzanit.dao2.BankAccountJson;
import sk.alsato.tanzanit.records.Contact;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class BankAccountSync extends EntitySync<Contact> {

    public BankAccountSync(RegistrationSyncRunner runner) {
        super(runner.session);
        requestCode = 1026;
        tableName = "reg_BankAccount";
    }

    @Override
    public void readEntityData(int nextPage) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String answer = SyncService.getEntity(requestCode, nextPage);
        BankAccountJson json = new BankAccountJson();
        json.load(answer);
        ArrayList<Contact> others = json.items;
        // These counters come from the answer and are set before the state checks.
        currentPage = json.endRowId;
        totalCount = json.pageSize;
        pageCount = others.size();

        // A failing json.state leads to fail(1); a passing state with syncState not 1 leads to
        // fail(2).
        if(json.state == 0) {
            if (syncState == 1) {
                if(json.deletedItems != null && json.deletedItems.size() > 0) {
                    json.deletedItems.deleteFrom("reg_BankAccount");
                }

                if(others.size() > 0) {
                    // Added up front for the whole page, including records that the priority rule
                    // skips later.
                    processedCount += others.size();
                    BankAccountDao dao = new BankAccountDao();

                    dao.database.getDatabase().beginTransaction();
                    int imported = 0;
                    try {
                        for(Contact m : others) {
                            // Whether the row exists is decided by m.personKey.
                            if(dao.existsById(m.personKey)) {
                                // existing records with priority 2 are left untouched
                                if(m.priority == 2) {
                                    // Skips imported++ too, so only rows that are actually written
                                    // advance the batch counter.
                                    continue;
                                } else {
                                    dao.updateCompiled(m);
                                }
                            } else {
                                if(m.priority == 2) {
                                    // A new contact arriving with priority 2 is stored with
                                    // priority 4 by changing the parsed object before
                                    // insertCompiled; other priorities go in unchanged.
                                    m.priority = 4;
                                }
                                dao.insertCompiled(m);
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
                        // Statements are closed first, then the transaction is ended. This happens
                        // whether or not an exception left the loop.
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
