/*
 * Loads survey person records from the server into enq_SurveyPerson. For each call, readEntityData
 * downloads the page from startRowId, parses it with SurveyPersonSync and copies paging data into
 * inherited EntitySync fields. With a good reply and syncState 1, it clears listed deletions and
 * then calls updatePrepared for each record, falling back to insertPrepared where that returns 0,
 * all in 1000-row transactions.
 */
package sk.alsato.tanzanit.sync.enquiry;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.survey.SurveyPersonDao;
import sk.alsato.tanzanit.survey.SurveyPersonSync;
import sk.alsato.tanzanit.model4.Settlement;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class SurveyPersonSyncTask extends EntitySync<Settlement> {

    public SurveyPersonSyncTask(SyncPipeline syncPipeline) {
        super(syncPipeline.context);
        this.requestCode = 2090;
        this.tableName = "enq_SurveyPerson";
    }

    @Override
    public void readEntityData(int startRowId) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String xml = SyncService.getEntity(requestCode, startRowId);
        SurveyPersonSync dataSet = new SurveyPersonSync();
        dataSet.load(xml);
        ArrayList<Settlement> records = dataSet.persons;
        currentPage = dataSet.endRowId;
        totalCount = dataSet.pageSize;

        pageCount = records.size();

        // The state checks follow the field assignments, so paging values are stored even when
        // fail(1) or fail(2) is called.
        if (dataSet.state != 0) {
            fail(1);
        } else if (syncState != 1) {
            fail(2);
        } else {
            if (dataSet.deletedItems != null && dataSet.deletedItems.size() > 0) {
                dataSet.deletedItems.deleteFrom("enq_SurveyPerson");
            }
            if (records.size() > 0) {
                // Counted for the whole page before any write, so the total includes rows whose
                // batch may later fail.
                processedCount += records.size();
                SurveyPersonDao dao = new SurveyPersonDao();
                dao.database.getDatabase().beginTransaction();
                int i = 0;
                try {
                    for (Settlement r : records) {
                        if (dao.updatePrepared(r) == 0) {
                            dao.insertPrepared(r);
                        }
                        if (++i % 1000 == 0) {
                            dao.database.getDatabase().setTransactionSuccessful();
                            dao.database.getDatabase().endTransaction();
                            dao.database.getDatabase().beginTransaction();
                        }
                    }
                    dao.database.getDatabase().setTransactionSuccessful();
                } finally {
                    // The finally block ends the open transaction and closes both DAO statements,
                    // whether the loop finished or threw.
                    dao.database.getDatabase().endTransaction();
                    dao.closeInsertStatement();
                    dao.closeUpdateStatement();
                }
            }
        }
    }

}
