/*
 * Fetches one page of prf_PersonAnswer records and merges it into the local table. readEntityData
 * loads the page for the cursor, parses it with PersonAnswerJson and keeps the paging values in
 * the inherited fields. When the response state is 0 and syncState is 1, it deletes the listed
 * rows and then updates or inserts each PersonAnswer in batched transactions.
 */
package sk.alsato.tanzanit.sync3;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.answer.PersonAnswerDao;
import sk.alsato.tanzanit.answer.PersonAnswerJson;
import sk.alsato.tanzanit.f.questionnaires.PersonAnswer;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class PersonAnswerSync extends EntitySync<PersonAnswer> {

    public PersonAnswerSync(PendingSyncRunner manager) {
        super(manager.session);
        requestCode = 2452;
        tableName = "prf_PersonAnswer";
    }

    @Override
    public void readEntityData(int cursor) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String data = SyncService.getEntity(requestCode, cursor);
        PersonAnswerJson json = new PersonAnswerJson();
        json.load(data);
        ArrayList<PersonAnswer> items = json.items;
        currentPage = json.endRowId;
        totalCount = json.pageSize;
        // For an empty page pageCount is 0, and the write block below is skipped.
        pageCount = items.size();

        if (json.state == 0) {
            if (syncState == 1) {
                if (json.deletedItems != null && json.deletedItems.size() > 0) {
                    json.deletedItems.deleteFrom("prf_PersonAnswer");
                }
                if (items.size() > 0) {
                    processedCount += items.size();
                    PersonAnswerDao personAnswerDao = new PersonAnswerDao();
                    // Writes share one transaction that is committed every 1000 rows. If row 1500
                    // throws, rows 1 to 1000 stay committed, and rows 1001 to 1500 are discarded
                    // when endTransaction runs without the success mark.
                    personAnswerDao.database.getDb().beginTransaction();
                    int i = 0;
                    try {
                        for (PersonAnswer item : items) {
                            int n = personAnswerDao.update(item);
                            // update returns how many rows changed. Only a result of 0 leads to an
                            // insert, so an item that matches an existing row is updated rather
                            // than added.
                            if (n == 0) {
                                personAnswerDao.insert(item);
                            }

                            i++;
                            if (i % 1000 == 0) {
                                personAnswerDao.database.getDb().setTransactionSuccessful();
                                personAnswerDao.database.getDb().endTransaction();
                                personAnswerDao.database.getDb().beginTransaction();
                            }
                        }
                        personAnswerDao.database.getDb().setTransactionSuccessful();
                    } finally {
                        personAnswerDao.database.getDb().endTransaction();
                        personAnswerDao.closeInsertStatement();
                        personAnswerDao.closeUpdateStatement();
                    }
                }

            } else { fail(2); }
        } else { fail(1); }

    }


}
