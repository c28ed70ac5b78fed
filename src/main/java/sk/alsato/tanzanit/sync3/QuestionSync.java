/*
 * Pulls one page of prf_Question records, parsed as TaggedRecord items by QuestionListParser, and
 * applies it to the local database. readEntityData requests the page for the cursor and copies the
 * paging values into the inherited fields. With response state 0 and syncState 1, it removes the
 * listed deletions and then updates or inserts each question.
 */
package sk.alsato.tanzanit.sync3;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.answer.QuestionDao;
import sk.alsato.tanzanit.answer.QuestionListParser;
import sk.alsato.tanzanit.f.questionnaires.TaggedRecord;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class QuestionSync extends EntitySync<TaggedRecord> {

    public QuestionSync(PendingSyncRunner manager) {
        super(manager.session);
        requestCode = 2441;
        tableName = "prf_Question";
    }

    @Override
    public void readEntityData(int cursor) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String data = SyncService.getEntity(requestCode, cursor);
        QuestionListParser json = new QuestionListParser();
        json.load(data);
        ArrayList<TaggedRecord> questions = json.questions;
        currentPage = json.endRowId;
        totalCount = json.pageSize;
        pageCount = questions.size();

        if (json.state == 0) {
            // A nonzero response state calls fail(1). With state 0 but syncState not equal to 1,
            // fail(2) is called, and neither deletions nor writes happen.
            if (syncState == 1) {
                if (json.deletedItems != null && json.deletedItems.size() > 0) {
                    json.deletedItems.deleteFrom("prf_Question");
                }
                if (questions.size() > 0) {
                    processedCount += questions.size();
                    QuestionDao questionDao = new QuestionDao();
                    // The transaction is committed and restarted after every 1000th row. For 2500
                    // questions, commits follow rows 1000 and 2000, and the last 500 rows are
                    // committed after the loop.
                    questionDao.database.getDb().beginTransaction();
                    int i = 0;
                    try {
                        for (TaggedRecord question : questions) {
                            int n = questionDao.updateQuestion(question);
                            if (n == 0) {
                                questionDao.insertQuestion(question);
                            }

                            i++;
                            if (i % 1000 == 0) {
                                questionDao.database.getDb().setTransactionSuccessful();
                                questionDao.database.getDb().endTransaction();
                                questionDao.database.getDb().beginTransaction();
                            }
                        }
                        questionDao.database.getDb().setTransactionSuccessful();
                    } finally {
                        questionDao.database.getDb().endTransaction();
                        questionDao.closeInsertStatement();
                        // The finally block ends the open transaction and closes both dao
                        // statements, whether the loop completed or threw.
                        questionDao.closeUpdateStatement();
                    }
                }

            } else { fail(2); }
        } else { fail(1); }

    }

}
