/*
 * Fetches one page of prf_RegisterAnswerText records and applies it to the local table.
 * readEntityData requests the page for the cursor, parses it with RegisterAnswerTextJson and sets
 * the inherited paging fields. With response state 0 and syncState 1, it deletes the rows named in
 * deletedItems and then updates or inserts each RegisterAnswerText.
 */
package sk.alsato.tanzanit.sync3;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.answer.RegisterAnswerTextDao;
import sk.alsato.tanzanit.answer.RegisterAnswerTextJson;
import sk.alsato.tanzanit.f.questionnaires.RegisterAnswerText;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class RegisterAnswerTextSync extends EntitySync<RegisterAnswerText> {

    public RegisterAnswerTextSync(PendingSyncRunner manager) {
        super(manager.session);
        requestCode = 2450;
        tableName = "prf_RegisterAnswerText";
    }

    @Override
    public void readEntityData(int cursor) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String data = SyncService.getEntity(requestCode, cursor);
        RegisterAnswerTextJson json = new RegisterAnswerTextJson();
        json.load(data);
        ArrayList<RegisterAnswerText> items = json.items;
        currentPage = json.endRowId;
        totalCount = json.pageSize;
        pageCount = items.size();

        if (json.state == 0) {
            if (syncState == 1) {
                if (json.deletedItems != null && json.deletedItems.size() > 0) {
                    // Deletions are applied before the write loop and outside its transaction, and
                    // only when the list is non-null and non-empty.
                    json.deletedItems.deleteFrom("prf_RegisterAnswerText");
                }
                if (items.size() > 0) {
                    // The whole page is counted before any row is written, so the count stays
                    // raised if the loop fails part way.
                    processedCount += items.size();
                    RegisterAnswerTextDao dao = new RegisterAnswerTextDao();
                    dao.database.getDb().beginTransaction();
                    int i = 0;
                    try {
                        for (RegisterAnswerText item : items) {
                            int n = dao.updateAnswer(item);
                            if (n == 0) {
                                dao.insertAnswer(item);
                            }

                            i++;
                            // i counts rows from 1, so the batch is committed and a new
                            // transaction begun at rows 1000, 2000 and so on. A remaining partial
                            // batch is committed after the loop.
                            if (i % 1000 == 0) {
                                dao.database.getDb().setTransactionSuccessful();
                                dao.database.getDb().endTransaction();
                                dao.database.getDb().beginTransaction();
                            }
                        }
                        dao.database.getDb().setTransactionSuccessful();
                    } finally {
                        dao.database.getDb().endTransaction();
                        dao.closeInsertStatement();
                        dao.closeUpdateStatement();
                    }
                }

            } else { fail(2); }
        } else { fail(1); }

    }

}
