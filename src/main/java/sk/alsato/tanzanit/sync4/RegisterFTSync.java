/*
 * Brings one page of Comment rows into reg_RegisterFT. RegisterJsonMapper parses the answer that
 * SyncService returns for request code 1028 and holds the rows in registers. The counters are set
 * and deletions applied. Each row is then written through RegisterDao2 by updateRegister, or by
 * insertRegister when nothing was updated, and the transaction is committed after each 1000 rows.
 */
package sk.alsato.tanzanit.sync4;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.dao2.RegisterDao2;
import sk.alsato.tanzanit.dao2.RegisterJsonMapper;
import sk.alsato.tanzanit.records.Comment;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class RegisterFTSync extends EntitySync<Comment> {

    /**
     * Called from RegistrationSyncRunner, which provides the session shared by all its syncs.
     */
    public RegisterFTSync(RegistrationSyncRunner runner) {
        super(runner.session);
        requestCode = 1028;
        tableName = "reg_RegisterFT";
    }

    @Override
    public void readEntityData(int nextPage) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String answer = SyncService.getEntity(requestCode, nextPage);
        RegisterJsonMapper json = new RegisterJsonMapper();
        json.load(answer);
        ArrayList<Comment> others = json.registers;
        // Set from the answer first, so they are current even when fail is called below.
        currentPage = json.endRowId;
        totalCount = json.pageSize;
        pageCount = others.size();

        // A nonzero state in the answer gives fail(1); syncState other than 1 gives fail(2) and
        // leaves the table untouched.
        if(json.state == 0) {
            if (syncState == 1) {
                if(json.deletedItems != null && json.deletedItems.size() > 0) {
                    json.deletedItems.deleteFrom("reg_RegisterFT");
                }

                if(others.size() > 0) {
                    processedCount += others.size();
                    RegisterDao2 dao = new RegisterDao2();

                    dao.database.getDatabase().beginTransaction();
                    int imported = 0;
                    try {
                        for(Comment m : others) {
                            // A result of 0 from updateRegister means the row is new, so it is
                            // inserted.
                            if(dao.updateRegister(m) == 0) {
                                dao.insertRegister(m);
                            }
                            imported++;
                            // commit in batches of 1000 rows
                            if(imported % 1000 == 0) {
                                // Example: at row 2000 the second batch commits here; rows 2001
                                // onward start a new transaction.
                                dao.database.getDatabase().setTransactionSuccessful();
                                dao.database.getDatabase().endTransaction();
                                dao.database.getDatabase().beginTransaction();
                            }
                        }
                        dao.database.getDatabase().setTransactionSuccessful();
                    } finally {
                        // The transaction is ended before the statements are closed, whether or
                        // not the loop completed.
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
