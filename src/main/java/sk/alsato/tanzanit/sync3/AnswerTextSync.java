/*
 * Downloads one page of prf_AnswerText rows and applies it to the local database. readEntityData
 * requests the page for the given cursor, parses it with AnswerTextJson and copies the paging
 * values into the inherited fields. When the response state is 0 and syncState is 1, it removes
 * the rows named in deletedItems and then updates or inserts each Answer.
 */
package sk.alsato.tanzanit.sync3;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.answer.AnswerTextDao;
import sk.alsato.tanzanit.answer.AnswerTextJson;
import sk.alsato.tanzanit.f.questionnaires.Answer;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class AnswerTextSync extends EntitySync<Answer> {

    public AnswerTextSync(PendingSyncRunner manager) {
        super(manager.session);
        requestCode = 2443;
        tableName = "prf_AnswerText";
    }

    @Override
    public void readEntityData(int cursor) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String data = SyncService.getEntity(requestCode, cursor);
        AnswerTextJson json = new AnswerTextJson();
        json.load(data);
        ArrayList<Answer> answers = json.answerTexts;
        currentPage = json.endRowId;
        totalCount = json.pageSize;
        pageCount = answers.size();

        if (json.state == 0) {
            if (syncState == 1) {
                if (json.deletedItems != null && json.deletedItems.size() > 0) {
                    // Deletions run before the write loop and outside its transaction.
                    json.deletedItems.deleteFrom("prf_AnswerText");
                }
                if (answers.size() > 0) {
                    // The count grows by the whole page before any row is written, so it stays
                    // raised even if a row fails inside the loop.
                    processedCount += answers.size();
                    AnswerTextDao answerTextDao = new AnswerTextDao();
                    answerTextDao.database.getDb().beginTransaction();
                    int i = 0;
                    try {
                        for (Answer answer : answers) {
                            int n = answerTextDao.update(answer);
                            if (n == 0) {
                                answerTextDao.insert(answer);
                            }

                            i++;
                            // Every 1000th row commits the open transaction and begins a new one.
                            // If a later row throws, endTransaction in finally runs without the
                            // success mark, so only the rows written since the last commit are
                            // discarded.
                            if (i % 1000 == 0) {
                                answerTextDao.database.getDb().setTransactionSuccessful();
                                answerTextDao.database.getDb().endTransaction();
                                answerTextDao.database.getDb().beginTransaction();
                            }
                        }
                        answerTextDao.database.getDb().setTransactionSuccessful();
                    } finally {
                        answerTextDao.database.getDb().endTransaction();
                        answerTextDao.closeInsertStatement();
                        answerTextDao.closeUpdateStatement();
                    }
                }

            } else { fail(2); }
        } else { fail(1); }

    }

}
