/*
 * Pulls a page for request code 2183 from SyncService, parses it with SurveyJson and writes its
 * surveys into call_Survey. The parser's paging values go into inherited EntitySync fields first,
 * so they change even when the page is refused. The page is refused by fail(1) when the parser
 * state is not 0 and by fail(2) when syncState is not 1. Accepted pages send deleted items to
 * deleteFrom and then update or insert each survey in 1000-row transactions.
 */
package sk.alsato.tanzanit.j.f.sync;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.call.CallSurveyDao;
import sk.alsato.tanzanit.call.SurveyJson;
import sk.alsato.tanzanit.model2.SurveyEntry;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class SurveySync extends EntitySync<SurveyEntry> {

    public SurveySync(OrderListSyncRunner syncRunner) {
        super(syncRunner.session);
        this.requestCode = 2183;
        this.tableName = "call_Survey";
    }

    @Override
    public void readEntityData(int page) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String entityJson = SyncService.getEntity(this.requestCode, page);
        SurveyJson surveyJson = new SurveyJson();
        surveyJson.load(entityJson);
        ArrayList<SurveyEntry> surveys = surveyJson.surveys;
        currentPage = surveyJson.endRowId;
        this.totalCount = surveyJson.pageSize;
        this.pageCount = surveys.size();
        if (surveyJson.state == 0) {
            if (syncState == 1) {
                // Deletions apply before the upserts and outside their transaction.
                if (!(surveyJson.deletedItems == null || surveyJson.deletedItems.size() <= 0)) {
                    surveyJson.deletedItems.deleteFrom("call_Survey");
                }
                // No surveys means no DAO and no transaction; the method just returns.
                if (surveys.size() > 0) {
                    this.processedCount += surveys.size();
                    CallSurveyDao surveyDao = new CallSurveyDao();
                    int i = 0;
                    surveyDao.database.getDb().beginTransaction();
                    try {
                        Iterator it = surveys.iterator();
                        while (it.hasNext()) {
                            SurveyEntry entry = (SurveyEntry) it.next();
                            // A survey whose update changes 0 rows is passed to insertAndSync.
                            if (surveyDao.update(entry) == 0) {
                                surveyDao.insertAndSync(entry);
                            }
                            i++;
                            // commit in batches of 1000 rows
                            if (i % 1000 == 0) {
                                // For 1200 surveys one batch ends here at i = 1000, and the
                                // remaining 200 end after the loop.
                                surveyDao.database.getDb().setTransactionSuccessful();
                                surveyDao.database.getDb().endTransaction();
                                surveyDao.database.getDb().beginTransaction();
                            }
                        }
                        surveyDao.database.getDb().setTransactionSuccessful();
                    } finally {
                        // Ends whatever transaction is open, marked or not, then closes both DAO
                        // statements.
                        surveyDao.database.getDb().endTransaction();
                        surveyDao.closeInsertStatement();
                        surveyDao.closeUpdateStatement();
                    }
                } else {
                    return;
                }
            } else {
                fail(2);
            }
        } else {
            fail(1);
        }
    }

}
