/*
 * Downloads one page of prf_RegisterAnswer records, parsed by RegisterAnswerJson, and merges it
 * into the local table. readEntityData fetches the page for the cursor and stores the paging
 * values in the inherited fields. When the response state is 0 and syncState is 1, it deletes the
 * listed rows and then updates or inserts each RegisterAnswer.
 */
package sk.alsato.tanzanit.sync3;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.answer.RegisterAnswerDao;
import sk.alsato.tanzanit.answer.RegisterAnswerJson;
import sk.alsato.tanzanit.f.questionnaires.RegisterAnswer;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class RegisterAnswerSync extends EntitySync<RegisterAnswer> {

    public RegisterAnswerSync(PendingSyncRunner manager) {
        super(manager.session);
        requestCode = 2449;
        tableName = "prf_RegisterAnswer";
    }

    @Override
    public void readEntityData(int cursor) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String data = SyncService.getEntity(requestCode, cursor);
        RegisterAnswerJson json = new RegisterAnswerJson();
        json.load(data);
        ArrayList<RegisterAnswer> items = json.records;
        currentPage = json.endRowId;
        totalCount = json.pageSize;
        // These fields are filled before the state checks, so they keep this response's values
        // even when fail is called below.
        pageCount = items.size();

        if (json.state == 0) {
            if (syncState == 1) {
                if (json.deletedItems != null && json.deletedItems.size() > 0) {
                    json.deletedItems.deleteFrom("prf_RegisterAnswer");
                }
                if (items.size() > 0) {
                    processedCount += items.size();
                    RegisterAnswerDao dao = new RegisterAnswerDao();
                    // Rows are committed in batches of 1000. If a row throws, endTransaction in
                    // finally runs without the success mark, so only the rows since the last
                    // commit are discarded.
                    dao.database.getDb().beginTransaction();
                    int i = 0;
                    try {
                        for (RegisterAnswer item : items) {
                            int n = dao.update(item);
                            if (n == 0) {
                                // A count of 0 from update means no local row matched, so the item
                                // is inserted.
                                dao.insert(item);
                            }

                            i++;
                            if (i % 1000 == 0) {
                                dao.database.getDb().setTransactionSuccessful();
                                dao.database.getDb().endTransaction();
                                dao.database.getDb().beginTransaction();
                            }
                        }
                        dao.database.getDb().setTransactionSuccessful();
                    } finally {
                        dao.database.getDb().endTransaction();
                        // This dao's statements are closed with closeInsert and closeUpdate, after
                        // the transaction has ended.
                        dao.closeInsert();
                        dao.closeUpdate();
                    }
                }

            } else { fail(2); }
        } else { fail(1); }

    }

}
