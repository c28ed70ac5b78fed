/*
 * Pulls one page of prf_Answer records from the server and merges it into the local database.
 * readEntityData fetches the page by request code and cursor, parses it with AnswerJson and stores
 * the paging values in inherited fields. Only when the response state is 0 and syncState is 1 does
 * it delete the listed rows and then update or insert each Form.
 */
package sk.alsato.tanzanit.sync3;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.answer.AnswerDao;
import sk.alsato.tanzanit.answer.AnswerJson;
import sk.alsato.tanzanit.f.questionnaires.Form;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class AnswerSync extends EntitySync<Form> {

    public AnswerSync(PendingSyncRunner manager) {
        super(manager.session);
        requestCode = 2442;
        tableName = "prf_Answer";
    }

    @Override
    public void readEntityData(int cursor) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String data = SyncService.getEntity(requestCode, cursor);
        AnswerJson json = new AnswerJson();
        json.load(data);
        ArrayList<Form> forms = json.answers;
        // These fields are set before the state checks, so they hold this response's values even
        // when the method ends in fail(1) or fail(2).
        currentPage = json.endRowId;
        totalCount = json.pageSize;
        pageCount = forms.size();

        if (json.state == 0) {
            if (syncState == 1) {
                if (json.deletedItems != null && json.deletedItems.size() > 0) {
                    json.deletedItems.deleteFrom("prf_Answer");
                }
                if (forms.size() > 0) {
                    processedCount += forms.size();
                    AnswerDao answerDao = new AnswerDao();
                    // The transaction is committed and reopened every 1000 rows. For 2500 forms,
                    // commits follow rows 1000 and 2000, and the last 500 rows are committed after
                    // the loop.
                    answerDao.database.getDb().beginTransaction();
                    int i = 0;
                    try {
                        for (Form form : forms) {
                            int n = answerDao.updateAnswer(form);
                            // A count of 0 from updateAnswer means no local row matched, so the
                            // form is inserted instead.
                            if (n == 0) {
                                answerDao.insertAnswer(form);
                            }

                            i++;
                            if (i % 1000 == 0) {
                                answerDao.database.getDb().setTransactionSuccessful();
                                answerDao.database.getDb().endTransaction();
                                answerDao.database.getDb().beginTransaction();
                            }
                        }
                        answerDao.database.getDb().setTransactionSuccessful();
                    } finally {
                        answerDao.database.getDb().endTransaction();
                        answerDao.closeInsertStatement();
                        answerDao.closeUpdateStatement();
                    }
                }

            } else { fail(2); }
        } else { fail(1); }

    }

}
