/*
 * Brings question records from the server into enq_Question. readEntityData fetches a page by
 * requestCode and start row, parses it with QuestionJsonReader and records the paging data in
 * inherited fields. It stops with fail when the reply or syncState is not as expected; otherwise
 * it deletes listed rows and upserts the rest, committing after every 1000 records.
 */
package sk.alsato.tanzanit.sync.enquiry;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.survey.QuestionDao;
import sk.alsato.tanzanit.survey.QuestionJsonReader;
import sk.alsato.tanzanit.model4.Payment;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class QuestionSync extends EntitySync<Payment> {

    public QuestionSync(SyncPipeline syncPipeline) {
        super(syncPipeline.context);
        requestCode = 2083;
        tableName = "enq_Question";
    }

    @Override
    public void readEntityData(int startRowId) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String xml = SyncService.getEntity(requestCode, startRowId);
        QuestionJsonReader dataSet = new QuestionJsonReader();
        dataSet.load(xml);
        ArrayList<Payment> records = dataSet.questions;
        currentPage = dataSet.endRowId;
        totalCount = dataSet.pageSize;

        // Set from the list size before the state checks, so a rejected page still reports its
        // record count.
        pageCount = records.size();

        if (dataSet.state != 0) {
            fail(1);
        } else if (syncState != 1) {
            fail(2);
        } else {
            // The null check allows a reply with no deletion list; an empty list is skipped as
            // well.
            if (dataSet.deletedItems != null && dataSet.deletedItems.size() > 0) {
                dataSet.deletedItems.deleteFrom("enq_Question");
            }
            if (records.size() > 0) {
                processedCount += records.size();
                QuestionDao dao = new QuestionDao();
                dao.database.getDatabase().beginTransaction();
                int i = 0;
                try {
                    for (Payment r : records) {
                        // A record is passed to insertQuestion only when updateQuestion returns 0.
                        if (dao.updateQuestion(r) == 0) {
                            dao.insertQuestion(r);
                        }
                        if (++i % 1000 == 0) {
                            dao.database.getDatabase().setTransactionSuccessful();
                            dao.database.getDatabase().endTransaction();
                            dao.database.getDatabase().beginTransaction();
                        }
                    }
                    dao.database.getDatabase().setTransactionSuccessful();
                } finally {
                    // Runs even after an exception, ending the transaction and closing both DAO
                    // statements.
                    dao.database.getDatabase().endTransaction();
                    dao.closeInsertStatement();
                    dao.closeUpdateStatement();
                }
            }
        }
    }

}
