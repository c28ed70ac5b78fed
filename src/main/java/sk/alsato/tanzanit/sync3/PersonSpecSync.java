/*
 * Downloads one page of prf_PersonSpec records, parsed as Appointment items by PersonSpecJson, and
 * merges it into the local table. readEntityData fetches the page for the cursor and stores the
 * paging values in the inherited fields. When the response state is 0 and syncState is 1, it
 * deletes the listed rows and then updates or inserts each item.
 */
package sk.alsato.tanzanit.sync3;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.answer.PersonSpecDao;
import sk.alsato.tanzanit.answer.PersonSpecJson;
import sk.alsato.tanzanit.f.questionnaires.Appointment;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class PersonSpecSync extends EntitySync<Appointment> {

    public PersonSpecSync(PendingSyncRunner manager) {
        super(manager.session);
        requestCode = 2445;
        tableName = "prf_PersonSpec";
    }

    @Override
    public void readEntityData(int cursor) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String data = SyncService.getEntity(requestCode, cursor);
        PersonSpecJson json = new PersonSpecJson();
        json.load(data);
        ArrayList<Appointment> appointments = json.items;
        currentPage = json.endRowId;
        totalCount = json.pageSize;
        // The paging fields are written before the state checks, so they hold this response's
        // values even when fail is called below.
        pageCount = appointments.size();

        if (json.state == 0) {
            if (syncState == 1) {
                if (json.deletedItems != null && json.deletedItems.size() > 0) {
                    json.deletedItems.deleteFrom("prf_PersonSpec");
                }
                if (appointments.size() > 0) {
                    processedCount += appointments.size();
                    PersonSpecDao dao = new PersonSpecDao();
                    // Rows are committed in batches of 1000 inside one running transaction. If a
                    // row throws, endTransaction runs without the success mark, which drops only
                    // the current batch.
                    dao.database.getDb().beginTransaction();
                    int i = 0;
                    try {
                        for (Appointment item : appointments) {
                            int n = dao.update(item);
                            // An update count of 0 means no local row matched, so the appointment
                            // is inserted.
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
                        dao.database.getDb().endTransaction();
                        dao.closeInsertStatement();
                        dao.closeUpdateStatement();
                    }
                }

            } else { fail(2); }
        } else { fail(1); }

    }


}
