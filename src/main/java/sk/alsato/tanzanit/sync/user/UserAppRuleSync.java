/*
 * Keeps the local usr_AppRule table in step with the server. readEntityData requests a page with
 * code 1109, parses it with AppRuleJsonParser into AppRule records and stores them through
 * AppRuleDao. It first copies the reply's endRowId, pageSize and record count into the inherited
 * paging fields. It writes only if the reply state is 0 and syncState is 1, and it applies
 * deletions before the batched upserts.
 */
package sk.alsato.tanzanit.sync.user;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.command.json.AppRuleDao;
import sk.alsato.tanzanit.command.json.AppRuleJsonParser;
import sk.alsato.tanzanit.model6.AppRule;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class UserAppRuleSync extends EntitySync<AppRule> {

    public UserAppRuleSync(UserSyncRunner runner) {
        super(runner.context);
        this.requestCode = 1109;
        this.tableName = "usr_AppRule";
    }

    @Override
    public void readEntityData(int pageSize) throws IOException, ParserConfigurationException, JSONException, SAXException {

        String json = SyncService.getEntity(requestCode, pageSize);

        // spracovanie odpovede
        AppRuleJsonParser doc = new AppRuleJsonParser();
        doc.load(json);

        ArrayList<AppRule> records = doc.rules;
        currentPage = doc.endRowId;

        totalCount = doc.pageSize;
        pageCount = records.size();

        if (doc.state == 0) {

            if (syncState == 1) {

                if (doc.deletedItems != null && doc.deletedItems.size() > 0) {
                    doc.deletedItems.deleteFrom("usr_AppRule");
                }

                if (records.size() > 0) {

                    processedCount += records.size();

                    // ulozim to do db
                    int cnt = 0;
                    AppRuleDao dao = new AppRuleDao();
                    dao.database.getDb().beginTransaction();

                    try {

                        for (AppRule record : records) {

                            // This DAO uses updateRule and insertRule, and insertRule runs only
                            // when updateRule returns 0.
                            if (dao.updateRule(record) == 0) {
                                dao.insertRule(record);
                            }

                            cnt++;
                            // Every 1000 records the open batch is committed and a new one is
                            // started; 1500 records give one commit here and one for the last 500
                            // after the loop.
                            if ((cnt % 1000) == 0) {
                                dao.database.getDb().setTransactionSuccessful();
                                dao.database.getDb().endTransaction();
                                dao.database.getDb().beginTransaction();
                            }
                        }
                        dao.database.getDb().setTransactionSuccessful();

                    } finally {
                        // Ends the transaction before closing the prepared statements, whether the
                        // loop finished or threw; a batch interrupted by an exception is ended
                        // without the success mark.
                        dao.database.getDb().endTransaction();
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
