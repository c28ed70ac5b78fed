/*
 * Pulls usr_UserJobPosition rows from request code 1045 and writes them into the local table of
 * that name. Each readEntityData call handles one page, which UserJobPositionJsonReader parses
 * into Signature records. The reply's endRowId, pageSize and record count go to the inherited
 * currentPage, totalCount and pageCount, listed deletions are applied, and records are upserted
 * through UserJobPositionDao. A reply state other than 0 calls fail(1), and a syncState other than
 * 1 calls fail(2).
 */
package sk.alsato.tanzanit.sync.user;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.command.json.UserJobPositionDao;
import sk.alsato.tanzanit.command.json.UserJobPositionJsonReader;
import sk.alsato.tanzanit.model6.Signature;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class UserJobPositionSync extends EntitySync<Signature> {

    public UserJobPositionSync(UserSyncRunner runner) {
        super(runner.context);
        this.requestCode = 1045;
        this.tableName = "usr_UserJobPosition";
    }

    @Override
    public void readEntityData(int pageSize) throws IOException, ParserConfigurationException, JSONException, SAXException {

        String json = SyncService.getEntity(requestCode, pageSize);

        // spracovanie odpovede
        UserJobPositionJsonReader doc = new UserJobPositionJsonReader();
        doc.load(json);

        ArrayList<Signature> records = doc.jobPositions;
        currentPage = doc.endRowId;

        totalCount = doc.pageSize;
        pageCount = records.size();

        if (doc.state == 0) {

            if (syncState == 1) {

                if (doc.deletedItems != null && doc.deletedItems.size() > 0) {
                    doc.deletedItems.deleteFrom("usr_UserJobPosition");
                }

                // An empty page writes nothing and leaves processedCount unchanged.
                if (records.size() > 0) {

                    processedCount += records.size();

                    // ulozim to do db
                    int cnt = 0;
                    UserJobPositionDao dao = new UserJobPositionDao();
                    dao.database.getDb().beginTransaction();

                    try {

                        for (Signature record : records) {

                            // insert runs only for records where update returns 0.
                            if (dao.update(record) == 0) {
                                dao.insert(record);
                            }

                            cnt++;
                            // This is the commit point every 1000 records; for 3000 records,
                            // commits happen here at 1000, 2000 and 3000, and the batch ended
                            // after the loop is empty.
                            if ((cnt % 1000) == 0) {
                                dao.database.getDb().setTransactionSuccessful();
                                dao.database.getDb().endTransaction();
                                dao.database.getDb().beginTransaction();
                            }
                        }
                        dao.database.getDb().setTransactionSuccessful();

                    } finally {
                        // Statements are closed before endTransaction, both on normal exit and on
                        // exceptions.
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
