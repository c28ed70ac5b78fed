/*
 * Pulls one page of person bank accounts and writes them into the local reg_PersonBankAccount
 * table. readEntityData fetches the page for requestCode and offset and parses it with PersonJson2
 * into Trip records. It stores endRowId, pageSize and the item count in the inherited counters,
 * deletes what the server lists, then upserts through PersonBankAccountDao in 1000-row
 * transactions. Rows are written only when the parse state is 0 and syncState is 1.
 */
package sk.alsato.tanzanit.sync4;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.dao2.PersonBankAccountDao;
import sk.alsato.tanzanit.dao2.PersonJson2;
import sk.alsato.tanzanit.records.Trip;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class PersonBankAccountSync extends EntitySync<Trip> {
    public PersonBankAccountSync(RegistrationSyncRunner runner) {
        super(runner.session);
        this.requestCode = 1018;
        this.tableName = "reg_PersonBankAccount";
    }

    @Override
    public void readEntityData(int offsetNumber) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String jonString = SyncService.getEntity(requestCode, offsetNumber);
        PersonJson2 mapper = new PersonJson2();
        mapper.load(jonString);
        ArrayList<Trip> items = mapper.persons;
        currentPage = mapper.endRowId;
        totalCount = mapper.pageSize;
        pageCount = items.size();
        if (mapper.state == 0) {
            if (syncState == 1) {
                // deletedItems may be null or empty, and then nothing is deleted.
                if (mapper.deletedItems != null && mapper.deletedItems.size() > 0) {
                    mapper.deletedItems.deleteFrom("reg_PersonBankAccount");
                }
                if (items.size() > 0) {
                    processedCount += items.size();
                    PersonBankAccountDao dao = new PersonBankAccountDao();
                    dao.database.getDatabase().beginTransaction();
                    try {
                        int n = 0;
                        for (Trip item: items) {
                            // updateAccount returning 0 is read as no existing row, which routes
                            // the item to insertAccount.
                            if (dao.updateAccount(item) == 0)  {
                                dao.insertAccount(item);
                            }
                            n++;
                            // commit in batches of 1000 rows
                            if (n % 1000 == 0) {
                                dao.database.getDatabase().setTransactionSuccessful();
                                dao.database.getDatabase().endTransaction();
                                dao.database.getDatabase().beginTransaction();
                            }
                        }
                        // Marks the remainder after the last full batch; a page of 999 rows is
                        // committed only here.
                        dao.database.getDatabase().setTransactionSuccessful();
                    } finally {
                        dao.closeInsertStatement();
                        dao.closeUpdateStatement();
                        // Ends the transaction last, after both statements are closed, whether or
                        // not the loop threw.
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
