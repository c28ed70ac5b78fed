/*
 * Synchronises user records into the local usr_User table from request code 1040. readEntityData
 * parses the page with UserJsonReader into Address records, updates the inherited paging fields
 * and deletes rows listed as removed. It then upserts every record through UserDao in batches of
 * 1000. Before each write, the username is cleared on any record whose userId differs from
 * AppPrefs.userId, so only the row matching AppPrefs.userId keeps its username.
 */
package sk.alsato.tanzanit.sync.user;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.command.json.UserDao;
import sk.alsato.tanzanit.command.json.UserJsonReader;
import sk.alsato.tanzanit.model6.Address;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class UserDataSync extends EntitySync<Address> {

    public UserDataSync(UserSyncRunner runner) {
        super(runner.context);
        this.requestCode = 1040;
        this.tableName = "usr_User";
    }

    @Override
    public void readEntityData(int pageSize) throws IOException, ParserConfigurationException, JSONException, SAXException {

        String json = SyncService.getEntity(requestCode, pageSize);

        // spracovanie odpovede
        UserJsonReader doc = new UserJsonReader();
        doc.load(json);

        ArrayList<Address> records = doc.users;
        currentPage = doc.endRowId;

        totalCount = doc.pageSize;
        pageCount = records.size();

        if (doc.state == 0) {

            if (syncState == 1) {

                if (doc.deletedItems != null && doc.deletedItems.size() > 0) {
                    doc.deletedItems.deleteFrom("usr_User");
                }

                if (records.size() > 0) {

                    processedCount += records.size();

                    // ulozim to do db
                    int cnt = 0;
                    UserDao dao = new UserDao();
                    dao.database.getDb().beginTransaction();

                    try {

                        for (Address record : records) {

                            // The record is changed in memory before the write; for example, with
                            // AppPrefs.userId 7, a record with userId 9 is written with a null
                            // username, while one with userId 7 keeps its own.
                            if (record.userId != AppPrefs.userId) {
                                // ostatnym utajim
                                record.username = null;
                            }
                            // This DAO's statement-based methods are used, and insertWithStatement
                            // runs only when updateWithStatement returns 0.
                            if (dao.updateWithStatement(record) == 0) {
                                dao.insertWithStatement(record);
                            }

                            cnt++;
                            if ((cnt % 1000) == 0) {
                                dao.database.getDb().setTransactionSuccessful();
                                dao.database.getDb().endTransaction();
                                dao.database.getDb().beginTransaction();
                            }
                        }
                        dao.database.getDb().setTransactionSuccessful();

                    } finally {
                        // Here the prepared statements are closed before the transaction is ended,
                        // the reverse of the order used in the trigger syncs.
                        dao.closeInsertStatement();
                        dao.closeUpdateStatement();
                        dao.database.getDb().endTransaction();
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
