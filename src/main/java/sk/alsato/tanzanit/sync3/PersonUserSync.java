/*
 * Synchronizes prf_PersonUser rows in both directions. readEntityData pulls a page from the server
 * and, when the response state is 0 and syncState is 1, deletes the listed rows and updates or
 * inserts each record in batched transactions. pushUnsent reads local rows through
 * PersonUserDao.queryAll and sends each one with uploadPersonUser. uploadPersonUser posts a single
 * record and, on success, counts it and then deletes it or resets its local state.
 */
package sk.alsato.tanzanit.sync3;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.answer.PersonUserDao;
import sk.alsato.tanzanit.answer.PersonUserJson;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.f.questionnaires.PagedQueryCopy;
import sk.alsato.tanzanit.f.questionnaires.PersonUserRecord;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class PersonUserSync extends EntitySync<PersonUserRecord> {

    public PersonUserSync(PendingSyncRunner manager) {
        super(manager.session);
        requestCode = 2451;
        tableName = "prf_PersonUser";
    }

    /**
     * Serializes the record with PersonUserJson, posts it as SavePrfPersonUser and parses the
     * reply as a SyncResponse. processedCount rises on state 0 even for a null record, because the
     * null check comes after the increment.
     */
    private void uploadPersonUser(PersonUserRecord record) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String entity = PersonUserJson.toJson(record);
        String data = SyncService.postItem("SavePrfPersonUser", entity);
        SyncResponse json = new SyncResponse();
        json.load(data);
        if (json.state == 0) {
            processedCount++;

            if (record == null) { return; }

            // State 1 deletes the record through deleteInTransaction. Any other state only sets
            // the local state of that personUserId to 0.
            if (record.state == 1) {
                record.deleteInTransaction();
            } else {
                PersonUserDao dao = new PersonUserDao();
                dao.updateState(record.personUserId, 0);
            }
        } else {
            // Any nonzero reply state is reported as error 2 with the server's message, and the
            // local row is left untouched.
            reportError(2, json.errorMessage);
        }
    }


    @Override
    public void readEntityData(int cursor) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String data = SyncService.getEntity(requestCode, cursor);
        PersonUserJson json = new PersonUserJson();
        json.load(data);
        ArrayList<PersonUserRecord> items = json.items;
        currentPage = json.endRowId;
        totalCount = json.pageSize;
        // These fields are set before the state checks, so they hold this response's values even
        // when fail is called.
        pageCount = items.size();

        if (json.state == 0) {
            if (syncState == 1) {
                if (json.deletedItems != null && json.deletedItems.size() > 0) {
                    json.deletedItems.deleteFrom("prf_PersonUser");
                }
                if (items.size() > 0) {
                    processedCount += items.size();
                    PersonUserDao dao = new PersonUserDao();
                    // The transaction is committed and reopened every 1000 rows. For 2500 records,
                    // commits follow rows 1000 and 2000, and the last 500 rows are committed after
                    // the loop.
                    dao.database.getDb().beginTransaction();
                    int i = 0;
                    try {
                        for (PersonUserRecord item : items) {
                            int n = dao.updateByStatement(item);
                            // A result of 0 from updateByStatement means no row matched, so the
                            // record is inserted.
                            if (n == 0) {
                                dao.insertRecord(item);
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

    /** Odosle zaznamy prf_PersonUser na server, kazdy zvlast. */
    public void pushUnsent(int state) throws IOException, ParserConfigurationException, JSONException, SAXException {
        // The syncState field is forced to 2. With a state of 1 that value becomes the query
        // cursor. Any other value selects rows whose State is not 1. limit and rowCount are both
        // 1.
        notifyProgress(processedCount, 1);
        this.syncState = 2;
        PersonUserDao dao = new PersonUserDao();
        dao.rowCount = 1;
        PagedQueryCopy query = new PagedQueryCopy();
        query.limit = 1;
        if (state == 1) {
            query.cursor = state;
        } else {
            query.subtitle = String.format("a.State != %s", 1);
        }

        // All matching rows are read into a list before the first upload starts.
        List<PersonUserRecord> records = dao.queryAll(query);

        for (PersonUserRecord personAnswer : records) {
            // isActive is checked before each upload, so a stopped sync halts between records
            // rather than inside one. Progress is reported with 1 for each record and with 2 after
            // the loop.
            if (!isActive()) { break; }
            notifyProgress(processedCount, 1);
            uploadPersonUser(personAnswer);
        }

        notifyProgress(processedCount, 2);
    }

}
