/*
 * Pulls one page of prf_PersonType records, parsed as DateRangeRecord items by PersonTypeJson, and
 * applies it to the local table. readEntityData loads the page for the cursor and sets the
 * inherited paging fields from the response. When the response state is 0 and syncState is 1, it
 * removes the listed deletions and then updates or inserts each record.
 */
package sk.alsato.tanzanit.sync3;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.answer.PersonTypeDao;
import sk.alsato.tanzanit.answer.PersonTypeJson;
import sk.alsato.tanzanit.f.questionnaires.DateRangeRecord;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class PersonTypeSync extends EntitySync<DateRangeRecord> {

    public PersonTypeSync(PendingSyncRunner manager) {
        super(manager.session);
        requestCode = 2447;
        tableName = "prf_PersonType";
    }

    @Override
    public void readEntityData(int cursor) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String data = SyncService.getEntity(requestCode, cursor);
        PersonTypeJson json = new PersonTypeJson();
        json.load(data);
        ArrayList<DateRangeRecord> personTypes = json.items;
        currentPage = json.endRowId;
        totalCount = json.pageSize;
        pageCount = personTypes.size();

        if (json.state == 0) {
            if (syncState == 1) {
                // The check covers both a null and an empty deletion list. Deletions run before
                // the writes and outside their transaction.
                if (json.deletedItems != null && json.deletedItems.size() > 0) {
                    json.deletedItems.deleteFrom("prf_PersonType");
                }
                if (personTypes.size() > 0) {
                    // The page size is added before any row is written, so the count stays raised
                    // if the loop fails part way.
                    processedCount += personTypes.size();
                    PersonTypeDao dao = new PersonTypeDao();
                    dao.database.getDb().beginTransaction();
                    int i = 0;
                    try {
                        for (DateRangeRecord personType : personTypes) {
                            int n = dao.update(personType);
                            if (n == 0) {
                                dao.insert(personType);
                            }

                            i++;
                            // i counts rows from 1, so i % 1000 is 0 at rows 1000, 2000 and so on.
                            // At each of those rows the batch is committed and a new transaction
                            // is opened, and a final partial batch is committed after the loop.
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
