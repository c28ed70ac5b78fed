/*
 * Brings one page of rows into reg_AddressFT. SyncService.getEntity returns the answer for request
 * code 1030, and AddressParser reads it, with the rows in its addresses list. The paging values
 * are copied into EntitySync's counters and deleted items are removed. Each Summary is then
 * upserted through AddressFtDao, with the transaction committed and reopened every 1000 rows.
 */
package sk.alsato.tanzanit.sync4;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.dao2.AddressFtDao;
import sk.alsato.tanzanit.dao2.AddressParser;
import sk.alsato.tanzanit.records.Summary;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class AddressFTSync extends EntitySync<Summary> {

    /**
     * Built by RegistrationSyncRunner, which passes in its shared session.
     */
    public AddressFTSync(RegistrationSyncRunner runner) {
        super(runner.session);
        requestCode = 1030;
        tableName = "reg_AddressFT";
    }

    @Override
    public void readEntityData(int nextPage) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String answer = SyncService.getEntity(requestCode, nextPage);
        AddressParser json = new AddressParser();
        json.load(answer);
        ArrayList<Summary> others = json.addresses;
        // The counters are taken from the answer before its state is checked.
        currentPage = json.endRowId;
        totalCount = json.pageSize;
        pageCount = others.size();

        // json.state other than 0 gives fail(1), and syncState other than 1 gives fail(2). Only
        // the path where both checks pass touches the database.
        if(json.state == 0) {
            if (syncState == 1) {
                if(json.deletedItems != null && json.deletedItems.size() > 0) {
                    json.deletedItems.deleteFrom("reg_AddressFT");
                }

                if(others.size() > 0) {
                    processedCount += others.size();
                    AddressFtDao dao = new AddressFtDao();

                    dao.database.getDatabase().beginTransaction();
                    int imported = 0;
                    try {
                        for(Summary m : others) {
                            // updateRecord returning 0 means no existing row was changed, so
                            // insertRecord adds one.
                            if(dao.updateRecord(m) == 0) {
                                dao.insertRecord(m);
                            }
                            imported++;
                            // commit in batches of 1000 rows
                            if(imported % 1000 == 0) {
                                // Example: with 1500 rows, the first 1000 are committed here and
                                // the remaining 500 by the setTransactionSuccessful after the
                                // loop.
                                dao.database.getDatabase().setTransactionSuccessful();
                                dao.database.getDatabase().endTransaction();
                                dao.database.getDatabase().beginTransaction();
                            }
                        }
                        dao.database.getDatabase().setTransactionSuccessful();
                    } finally {
                        // Ends whatever transaction is open, then closes the statements. If an
                        // exception escaped the loop, the current batch was never marked
                        // successful.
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
