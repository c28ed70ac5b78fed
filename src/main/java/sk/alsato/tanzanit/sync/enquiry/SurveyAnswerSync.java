/*
 * Keeps enq_SurveyAnswer in step with survey answer data from the server. readEntityData gets one
 * page via SyncService.getEntity, parses it with SurveyAnswerJson and stores its paging values.
 * After the reply and syncState checks, it deletes removed rows and either updates existing
 * records or inserts new ones with insertCompiled, committing every 1000 records.
 */
package sk.alsato.tanzanit.sync.enquiry;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.survey.SurveyAnswerDao;
import sk.alsato.tanzanit.survey.SurveyAnswerJson;
import sk.alsato.tanzanit.model4.Posting;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class SurveyAnswerSync extends EntitySync<Posting> {

    public SurveyAnswerSync(SyncPipeline syncPipeline) {
        super(syncPipeline.context);
        this.requestCode = 2088;
        this.tableName = "enq_SurveyAnswer";
    }

    @Override
    public void readEntityData(int startRowId) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String xml = SyncService.getEntity(requestCode, startRowId);
        SurveyAnswerJson dataSet = new SurveyAnswerJson();
        dataSet.load(xml);
        ArrayList<Posting> records = dataSet.items;
        currentPage = dataSet.endRowId;
        totalCount = dataSet.pageSize;

        // pageCount is the size of this page's item list and is set before the checks, so it is
        // filled even on failure.
        pageCount = records.size();

        if (dataSet.state != 0) {
            fail(1);
        } else if (syncState != 1) {
            fail(2);
        } else {
            if (dataSet.deletedItems != null && dataSet.deletedItems.size() > 0) {
                dataSet.deletedItems.deleteFrom("enq_SurveyAnswer");
            }
            if (records.size() > 0) {
                processedCount += records.size();
                SurveyAnswerDao dao = new SurveyAnswerDao();
                dao.database.getDatabase().beginTransaction();
                int i = 0;
                try {
                    for (Posting r : records) {
                        // insertCompiled is reached only when update returns 0 for the record.
                        if (dao.update(r) == 0) {
                            dao.insertCompiled(r);
                        }
                        // Every 1000th record closes the current batch as successful and opens
                        // another; 3000 records give three commits here and an empty final commit
                        // after the loop.
                        if (++i % 1000 == 0) {
                            dao.database.getDatabase().setTransactionSuccessful();
                            dao.database.getDatabase().endTransaction();
                            dao.database.getDatabase().beginTransaction();
                        }
                    }
                    dao.database.getDatabase().setTransactionSuccessful();
                } finally {
                    dao.database.getDatabase().endTransaction();
                    dao.closeInsertStatement();
                    dao.closeUpdateStatement();
                }
            }
        }
    }
}
