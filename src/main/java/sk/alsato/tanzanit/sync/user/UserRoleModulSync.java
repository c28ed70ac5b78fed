/*
 * Writes usr_RoleModul rows fetched with request code 1043 into the local table through
 * RoleModulDao. readEntityData parses the page with RoleModulJsonParser into Position records and
 * copies the reply's endRowId, pageSize and record count into the inherited paging fields. When
 * the reply state is 0 and syncState is 1, a pageSize argument of 0 first triggers clearAll. Each
 * record is then updated, or inserted when the update returns 0, in committed batches of 1000.
 */
package sk.alsato.tanzanit.sync.user;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.command.json.RoleModulDao;
import sk.alsato.tanzanit.command.json.RoleModulJsonParser;
import sk.alsato.tanzanit.model6.Position;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class UserRoleModulSync extends EntitySync<Position> {

    public UserRoleModulSync(UserSyncRunner runner) {
        super(runner.context);
        this.requestCode = 1043;
        this.tableName = "usr_RoleModul";
    }

    @Override
    public void readEntityData(int pageSize) throws IOException, ParserConfigurationException, JSONException, SAXException {

        String json = SyncService.getEntity(requestCode, pageSize);

        // spracovanie odpovede
        RoleModulJsonParser doc = new RoleModulJsonParser();
        doc.load(json);

        ArrayList<Position> records = doc.items;
        currentPage = doc.endRowId;

        totalCount = doc.pageSize;
        pageCount = records.size();

        if (doc.state == 0) {

            if (syncState == 1) {

                RoleModulDao dao = new RoleModulDao();

                // The check uses the method's pageSize argument, not the reply's pageSize copied
                // into totalCount above.
                if (pageSize == 0) {
                    dao.clearAll();
                }

                if (records.size() > 0) {

                    processedCount += records.size();

                    // ulozim to do db
                    int cnt = 0;
                    dao.database.getDb().beginTransaction();

                    try {

                        for (Position record : records) {

                            // updateModul and insertModul are this DAO's upsert pair, and a 0 from
                            // updateModul leads to an insert.
                            if (dao.updateModul(record) == 0) {
                                dao.insertModul(record);
                            }

                            cnt++;
                            // For 1200 records, the first 1000 commit here and the remaining 200
                            // commit after the loop.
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
