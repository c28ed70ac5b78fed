/*
 * Loads rows for usr_RoleFunc from request code 1044 into the local table through RoleFuncDao.
 * Unlike the other paged syncs here, it applies no deleted-items list. Instead, it calls clearAll
 * when readEntityData receives pageSize 0, then upserts the page in batches of 1000. Paging
 * counters are copied from the reply first, and fail(1) or fail(2) is called when the reply state
 * is not 0 or syncState is not 1.
 */
package sk.alsato.tanzanit.sync.user;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.command.json.RoleFuncDao;
import sk.alsato.tanzanit.command.json.RoleFuncJsonParser;
import sk.alsato.tanzanit.model6.Delivery;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class UserRoleFuncSync extends EntitySync<Delivery> {

    public UserRoleFuncSync(UserSyncRunner runner) {
        super(runner.context);
        this.requestCode = 1044;
        this.tableName = "usr_RoleFunc";
    }

    @Override
    public void readEntityData(int pageSize) throws IOException, ParserConfigurationException, JSONException, SAXException {

        String json = SyncService.getEntity(requestCode, pageSize);

        // spracovanie odpovede
        RoleFuncJsonParser doc = new RoleFuncJsonParser();
        doc.load(json);

        ArrayList<Delivery> records = doc.items;
        currentPage = doc.endRowId;

        totalCount = doc.pageSize;
        pageCount = records.size();

        if (doc.state == 0) {

            if (syncState == 1) {

                // The DAO is created before the record-count check, so clearAll can run even when
                // the page is empty.
                RoleFuncDao dao = new RoleFuncDao();

                // With pageSize 0, dao.clearAll runs before any record of this page is written;
                // with any other value, existing rows are left to the upserts.
                if (pageSize == 0) {
                    dao.clearAll();
                }

                if (records.size() > 0) {

                    processedCount += records.size();

                    // ulozim to do db
                    int cnt = 0;
                    dao.database.getDb().beginTransaction();

                    try {

                        for (Delivery record : records) {

                            // insertFunc runs only when updateFunc returns 0.
                            if (dao.updateFunc(record) == 0) {
                                dao.insertFunc(record);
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
