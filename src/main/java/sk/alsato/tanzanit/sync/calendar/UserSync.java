/*
 * Synchronises calendar users with the server. readEntityData downloads a page (request code
 * 2204), applies deletions and upserts the rest into cal_User in 1000-row transactions, as long as
 * the parse state is 0 and syncState is 1. uploadPendingUsers sets syncState to 2 and, unless its
 * argument is 1, queries one local user matching the preference user id and posts it through
 * saveUser. After a successful post, saveUser marks the user returned by the server as done.
 */
package sk.alsato.tanzanit.sync.calendar;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.event.store.UserDao;
import sk.alsato.tanzanit.event.store.UserJsonParser;
import sk.alsato.tanzanit.model.calendar.Task;
import sk.alsato.tanzanit.model.calendar.ItemTypeG;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class UserSync extends EntitySync<Task> {

    public UserSync(AppSyncRunner base) {
        super(base.context);
        requestCode = 2204;
        tableName = "cal_User";
    }

    private void saveUser(Task user) throws IOException, ParserConfigurationException, JSONException, SAXException {
        // The reply is parsed with the same UserJsonParser used for downloads, so its users list
        // holds the server's copy of the posted user.
        String xml = SyncService.postItem("SaveCalUser", UserJsonParser.toJson(user));

        UserJsonParser parser = new UserJsonParser();
        parser.load(xml);

        if (parser.state == 0) {
            processedCount++;
            // The reply's first user is used only when a non-null user was sent and the reply list
            // is non-empty. That server copy, not the local object, is the one marked done and
            // updated.
            Task user2 = (user != null) ? ((parser.users.size() > 0) ? parser.users.get(0): null):null;
            if (user2 != null) {
                user2.done = true;
                user2.update();
            }
        } else {
            // A non-zero reply state reports error code 2 with the server message and leaves the
            // local user as it was.
            reportError(2, parser.errorMessage);
        }
    }

    @Override
    public void readEntityData(int page) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String sJson = SyncService.getEntity(requestCode, page);

        UserJsonParser parser = new UserJsonParser();
        parser.load(sJson);

        ArrayList<Task> items = parser.users;
        // The paging counters come from the parser before the state checks, so they are set even
        // on failure.
        currentPage = parser.endRowId;
        totalCount = parser.pageSize;
        pageCount = items.size();

        if (parser.state == 0) {
            if (syncState == 1) {
                ArrayList<?> delParser = parser.deletedItems;
                if ((delParser != null) && (delParser.size() > 0)) {
                    parser.deletedItems.deleteFrom("cal_User");
                }

                if (items.size() > 0) {
                    processedCount += items.size();
                    UserDao store = new UserDao();
                    store.database.getDb().beginTransaction();
                    int i = 0;
                    try {
                        for (Task item : items) {
                            // A zero result means the user had no row to update, so the user is
                            // inserted.
                            if (store.update(item) == 0) {
                                store.insert(item);
                            }
                            i++;
                            // commit every 1000 rows
                            if (i % 1000 == 0) {
                                store.database.getDb().setTransactionSuccessful();
                                store.database.getDb().endTransaction();
                                store.database.getDb().beginTransaction();
                            }
                        }
                        store.database.getDb().setTransactionSuccessful();
                    } finally {
                        // The statements are closed before the transaction ends, and this runs
                        // even when a write throws.
                        store.closeInsertStatement();
                        store.closeUpdateStatement();
                        store.database.getDb().endTransaction();
                    }

                }
            } else {
                fail(2);
            }
        } else {
            fail(1);
        }

    }


    public void uploadPendingUsers(int state) throws IOException, ParserConfigurationException, JSONException, SAXException {
        notifyProgress(processedCount, 1);
        syncState = 2;

        Task user = null;
        // With state 1 no query runs and user stays null, so the method only reports the start and
        // end progress.
        if (state != 1) {
            UserDao dao = new UserDao();
            dao.rowCount = 1;
            ItemTypeG filter = new ItemTypeG();
            filter.typeId = AppPrefs.userId;
            filter.sortOrder = 1;
            // Only the first match is fetched, so at most one user is uploaded per call.
            user = dao.queryFirst(filter);
        }
        // isActive is checked once, so a stop request after this point does not interrupt the
        // upload.
        if(user !=null && isActive()){
            notifyProgress(processedCount, 1);
            saveUser(user);
        }

        notifyProgress(processedCount, 2);
    }
}
