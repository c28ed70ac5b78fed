/*
 * Handles the user-batch table in both directions. readEntityData downloads pages for request code
 * 2132 into smp_UserBatch, and syncUsers selects local rows and posts each one to the server
 * through saveUser. syncUsers sets syncState to 2, so readEntityData fails with code 2 if it is
 * called in that state. Progress goes through notifyProgress with 1 while posting and 2 when done.
 */
package sk.alsato.tanzanit.sync.batch;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.batch.UserBatchDao;
import sk.alsato.tanzanit.batch.UserBatchJson;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.call.CallSampleDao;
import sk.alsato.tanzanit.model.visit.VisitCounter;
import sk.alsato.tanzanit.model.visit.VisitReport;
import sk.alsato.tanzanit.model2.OrderKeyRecord;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class UserBatchTask extends EntitySync<VisitReport> {

    public UserBatchTask(BatchRunner runner) {
        super(runner.session);
        requestCode = 2132;
        tableName = "smp_UserBatch";
    }

    /**
     * Posts one user, and counts it only when the response state is 0. If total is not 1, the
     * local row's state is set to 0 by sequence; otherwise the object deletes itself. A failed post
     * reports error 2 with the server message.
     */
    private void saveUser(VisitReport user) throws IOException, ParserConfigurationException, JSONException, SAXException {

        // Serialises the record and posts it under the SaveSmpUserBatch action; the reply is
        // parsed into a generic SyncResponse.
        String json = UserBatchJson.toJson(user);
        String r = SyncService.postItem("SaveSmpUserBatch", json);
        SyncResponse p = new SyncResponse();
        p.load(r);

        if (p.state == 0) {
            processedCount++;
            if (user != null)
                if (user.total != 1) {
                    UserBatchDao batchUserDao = new UserBatchDao();
                    batchUserDao.updateStateUser(user.sequence, 0);
                } else {
                    user.deleteInTransaction();
                }
        } else reportError(2, p.errorMessage);
    }

    @Override
    public void readEntityData(int rowId) throws IOException, ParserConfigurationException, JSONException, SAXException {

        String r = SyncService.getEntity(requestCode, rowId);
        UserBatchJson p = new UserBatchJson();
        p.load(r);
        ArrayList<VisitReport> items = p.items;
        currentPage = p.endRowId;
        totalCount = p.pageSize;
        pageCount = items.size();

        if (p.state == 0) {

            if (syncState == 1) {

                if (p.deletedItems != null && p.deletedItems.size() > 0) p.deletedItems.deleteFrom("smp_UserBatch");

                if (items.size() > 0) {

                    // On download the count grows by the whole page, whereas saveUser adds one per
                    // accepted post.
                    processedCount += items.size();
                    UserBatchDao dao = new UserBatchDao();

                    dao.database.getDatabase().beginTransaction();
                    int k = 0;
                    try {
                        for (VisitReport item : items) {

                            if (dao.update(item) == 0) {
                                dao.insert(item);
                            }
                            // Same 1000-row chunking as the download loop in the other tasks:
                            // commit, end, then begin again.
                            if (++k % 1000 == 0) {
                                dao.database.getDatabase().setTransactionSuccessful();
                                dao.database.getDatabase().endTransaction();
                                dao.database.getDatabase().beginTransaction();
                            }
                        }
                        dao.database.getDatabase().setTransactionSuccessful();
                    } finally {
                        dao.database.getDatabase().endTransaction();
                        dao.closeInsertStatement();
                        dao.closeUpdateStatement();
                    }
                }

            } else  fail(2);
        } else fail(1);
    }

    public void syncUsers(int state) throws IOException, ParserConfigurationException, JSONException, SAXException {

        notifyProgress(processedCount, 1);
        // Switches to the posting state before any item is sent; readEntityData writes only while
        // syncState is 1.
        syncState = 2;
        UserBatchDao dao = new UserBatchDao();
        dao.rowCount = 1;

        VisitCounter filter = new VisitCounter();
        filter.maxCount = 1;
        // A state of 1 selects by lastIndex; any other value selects rows whose State is not 1.
        if (state != 1) {
            filter.subtitle = String.format("a.State != %s", Integer.valueOf(1));
        } else {
            filter.lastIndex = state;
        }
        ArrayList<VisitReport> items = dao.find(filter);
        // fill in missing addresses
        for (VisitReport a : items) {
            if (a.address == null) {
                // For each record without an address, a new lookup is keyed by the record's
                // sequence, and the first match becomes the address.
                CallSampleDao adao = new CallSampleDao();
                OrderKeyRecord f = new OrderKeyRecord();
                f.sequence = a.sequence;
                a.address = adao.findFirst(f);
            }
        }

        for (VisitReport item: items) {
            // Checked before each post, so stopping early leaves earlier posts counted and later
            // items unsent.
            if (!isActive()) break;
            // Reports, before each post, the count of posts accepted so far.
            notifyProgress(processedCount, 1);
            saveUser(item);
        }

        // Reports the final count with 2 once the loop ends, whether it ran to the end or stopped
        // early.
        notifyProgress(processedCount, 2);
    }

}
