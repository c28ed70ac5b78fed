/*
 * Moves register user rows both ways between the server and prf_RegisterUser. readEntityData pulls
 * a page by request code 2448, applies deletions and upserts the rows in batches of 1000.
 * pushPending selects local records and posts them one at a time through saveRegisterUser. On
 * success saveRegisterUser either resets the record's state or deletes the record. Both directions
 * add to processedCount. pushPending sets syncState to 2, which readEntityData on the same
 * instance answers with fail(2).
 */
package sk.alsato.tanzanit.sync3;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.answer.RegisterUserDao;
import sk.alsato.tanzanit.answer.RegisterUserJson;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.f.questionnaires.PagedQuery;
import sk.alsato.tanzanit.f.questionnaires.RegisterUserRecord;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

/**
 * Synchronizes register users in both directions.
 */
public class RegisterUserSync extends EntitySync<RegisterUserRecord>
{

    public RegisterUserSync(PendingSyncRunner syncManager)
    {
        super(syncManager.session);
        requestCode = 2448;
        tableName = "prf_RegisterUser";
    }

    /**
     * Posts one record to the server action SavePrfRegisterUser. On response state 0 it counts the
     * record and then, if its priority is not 1, sets its state to 0 by serverId; if the priority
     * is 1, it deletes the record. Any other response state reports the server's message under
     * code 2 and leaves the local record unchanged.
     */
    private void saveRegisterUser(RegisterUserRecord record)
                throws IOException, ParserConfigurationException, JSONException, SAXException
    {
        String userData = RegisterUserJson.toJson(record);
        String plainText = SyncService.postItem("SavePrfRegisterUser", userData);
        SyncResponse response = new SyncResponse();
        response.load(plainText);
        if (response.state == 0) {
            processedCount++;
            if (record != null) {
                if (record.priority != 1) {
                    new RegisterUserDao()
                            .updateStateUser(record.serverId, 0);
                } else {
                    record.deleteInTransaction();
                }
            }
        } else {
            reportError(2, response.errorMessage);
        }
    }

    @Override
    public void readEntityData(int startRowId)
            throws IOException, ParserConfigurationException, JSONException, SAXException
    {
        String plainText = SyncService.getEntity(requestCode, startRowId);
        RegisterUserJson json = new RegisterUserJson();
        json.load(plainText);
        ArrayList<RegisterUserRecord> items = json.registerUsers;
        // Set before the state checks, so a page that fails still updates these.
        currentPage = json.endRowId;
        totalCount = json.pageSize;
        pageCount = items.size();
        if (json.state == 0) {
            if (syncState == 1) {
                if (json.deletedItems != null &&
                    json.deletedItems.size() > 0) {
                    // Deleting first means a user both deleted and resent in this page ends up
                    // stored.
                    json.deletedItems.deleteFrom("prf_RegisterUser");
                }
                if (items.size() > 0) {
                    processedCount += items.size();
                    int pos = 0;
                    RegisterUserDao dao = new RegisterUserDao();
                    dao.database.getDb().beginTransaction();
                    try {
                        for (RegisterUserRecord rec : items) {
                            // When the update matches no row, the user is inserted through
                            // insertUser.
                            int rows = dao.updateRow(rec);
                            if (rows == 0) {
                                dao.insertUser(rec);
                            }
                            pos++;
                            // commit in batches of 1000 rows
                            if (pos % 1000 == 0) {
                                // A page of 2500 users commits at rows 1000 and 2000, then the
                                // last 500 through the mark after the loop.
                                dao.database.getDb().setTransactionSuccessful();
                                dao.database.getDb().endTransaction();
                                dao.database.getDb().beginTransaction();
                            }
                        }
                        dao.database.getDb().setTransactionSuccessful();
                    }
                    finally {
                        // If the loop throws, the open batch ends without the success mark while
                        // earlier batches remain; both statements are closed either way.
                        dao.database.getDb().endTransaction();
                        dao.closeInsertStatement();
                        dao.closeUpdateStatement();
                    }
                }
            } else {
                fail(2);
            }
        } else {
            fail(1);
        }
    }

    /**
     * Pushes locally pending register users to the server.
     * @param state 1 selects the records by this value, any other value selects records whose state is not 1
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws JSONException
     * @throws SAXException
     */
    public void pushPending(int state)
                   throws IOException, ParserConfigurationException, JSONException, SAXException
    {
        // Progress is reported with 1 at the start and before each record, and with 2 once the
        // loop ends, even after an early stop.
        notifyProgress(processedCount, 1);
        // After this, readEntityData on the same instance takes the fail(2) branch, because it
        // writes only while syncState is 1.
        syncState = 2;
        RegisterUserDao registerDao = new RegisterUserDao();
        registerDao.rowCount = 1;
        PagedQuery registerQuery = new PagedQuery();
        registerQuery.limit = 1;
        // State 1 goes into registerQuery.cursor; any other value yields the filter "a.State !=
        // 1", since the formatted value is the constant 1.
        if (state != 1) {
            registerQuery.subtitle =
                    String.format("a.State != %s", Integer.valueOf(1));
        } else {
            registerQuery.cursor = state;
        }
        ArrayList<RegisterUserRecord> pending =
                registerDao.findUsers(registerQuery);
        for (RegisterUserRecord record : pending) {
            // Checked before each post, so cancelling stops between records and already sent users
            // keep their local updates.
            if (!isActive()) {
                break;
            }
            notifyProgress(processedCount, 1);
            saveRegisterUser(record);
        }
        notifyProgress(processedCount, 2);
    }

}
