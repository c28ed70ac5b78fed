/*
 * Pulls one page of answer records from the server into the local enq_Answer table. readEntityData
 * fetches the page with requestCode and the start row, parses it with AnswerJsonParser and copies
 * its paging figures into inherited EntitySync fields. It then either calls fail or removes the
 * page's deleted rows and updates or inserts each record in transactions of up to 1000 rows.
 */
package sk.alsato.tanzanit.sync.enquiry;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.survey.AnswerDao;
import sk.alsato.tanzanit.survey.AnswerJsonParser;
import sk.alsato.tanzanit.model4.Report;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class AnswerSync extends EntitySync<Report> {

    public AnswerSync(SyncPipeline syncPipeline) {
        super(syncPipeline.context);
        requestCode = 2084;
        tableName = "enq_Answer";
    }

    @Override
    public void readEntityData(int startRowId) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String xml = SyncService.getEntity(requestCode, startRowId);
        AnswerJsonParser dataSet = new AnswerJsonParser();
        dataSet.load(xml);
        ArrayList<Report> records = dataSet.answers;
        currentPage = dataSet.endRowId;
        totalCount = dataSet.pageSize;

        pageCount = records.size();

        // A non-zero parser state gives fail(1) and a syncState other than 1 gives fail(2); either
        // way the local table is left untouched.
        if (dataSet.state != 0) {
            fail(1);
        } else if (syncState != 1) {
            fail(2);
        } else {
            if (dataSet.deletedItems != null && dataSet.deletedItems.size() > 0) {
                dataSet.deletedItems.deleteFrom("enq_Answer");
            }
            if (records.size() > 0) {
                processedCount += records.size();
                AnswerDao dao = new AnswerDao();
                dao.database.getDatabase().beginTransaction();
                int i = 0;
                try {
                    for (Report r : records) {
                        if (dao.update(r) == 0) {
                            dao.insert(r);
                        }
                        // Commits every 1000 rows and starts a fresh transaction: for 2500
                        // records, commits follow rows 1000 and 2000 and the last 500 are
                        // committed after the loop.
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
