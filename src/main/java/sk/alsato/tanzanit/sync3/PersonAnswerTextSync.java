/*
 * Pulls one page of prf_PersonAnswerText records from the server and applies it locally.
 * readEntityData requests the page for the cursor, parses it with PersonAnswerTextJson and records
 * the paging values on the inherited fields. With response state 0 and syncState 1, it deletes the
 * listed rows and then updates or inserts each PersonAnswerText.
 */
package sk.alsato.tanzanit.sync3;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.answer.PersonAnswerTextDao;
import sk.alsato.tanzanit.answer.PersonAnswerTextJson;
import sk.alsato.tanzanit.f.questionnaires.PersonAnswerText;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class PersonAnswerTextSync extends EntitySync<PersonAnswerText> {

    public PersonAnswerTextSync(PendingSyncRunner manager) {
        super(manager.session);
        requestCode = 2453;
        tableName = "prf_PersonAnswerText";
    }

    @Override
    public void readEntityData(int cursor) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String data = SyncService.getEntity(requestCode, cursor);
        PersonAnswerTextJson json = new PersonAnswerTextJson();
        json.load(data);
        ArrayList<PersonAnswerText> items = json.items;
        currentPage = json.endRowId;
        totalCount = json.pageSize;
        pageCount = items.size();

        // A nonzero response state leads to fail(1). With state 0 but a syncState other than 1,
        // fail(2) is called and nothing is written.
        if (json.state == 0) {
            if (syncState == 1) {
                if (json.deletedItems != null && json.deletedItems.size() > 0) {
                    json.deletedItems.deleteFrom("prf_PersonAnswerText");
                }
                if (items.size() > 0) {
                    processedCount += items.size();
                    PersonAnswerTextDao dao = new PersonAnswerTextDao();
                    // The transaction is committed and restarted after every 1000th row. For 2500
                    // items, commits follow rows 1000 and 2000, and the final 500 rows are
                    // committed after the loop.
                    dao.database.getDb().beginTransaction();
                    int i = 0;
                    try {
                        for (PersonAnswerText item : items) {
                            int n = dao.update(item);
                            if (n == 0) {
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
                        // The finally block ends the transaction and closes the dao's insert and
                        // update statements, whether the loop finished or threw.
                        dao.database.getDb().endTransaction();
                        dao.closeInsertStatement();
                        dao.closeUpdateStatement();
                    }
                }

            } else { fail(2); }
        } else { fail(1); }

    }


}
