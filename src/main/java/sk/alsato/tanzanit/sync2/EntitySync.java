/*
 * Base class for syncing one table. syncAll first runs sync, which pages through the server's
 * deletions for requestCode and applies them. It then calls readEntityData page by page and
 * finally confirms the entity with the server. The protected fields carry paging state from
 * readEntityData to the loop in syncAll, and processedCount feeds every progress message. Messages
 * reach the SyncTask connection labelled with tableName; once isActive is false, the loops here
 * stop and progress messages are dropped.
 */
package sk.alsato.tanzanit.sync2;

import java.io.IOException;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.model3.CredentialList;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.sync.SyncMessage;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync.SyncTask;

public class EntitySync<E> {
    /**
     * requestCode is passed to getEntityDeleted and confirmEntity here, and to getEntity by
     * subclasses.
     */
    protected int requestCode;
    /**
     * codeListId is only read by confirmCodeList, and nothing shown assigns it.
     */
    protected int codeListId;
    protected int processedCount;
    protected String tableName;
    /**
     * syncAll sets syncState to 1. The subclasses' readEntityData writes rows only in that state.
     */
    protected int syncState;
    /**
     * totalCount, pageCount and currentPage are written by readEntityData and read by syncAll's
     * page loop.
     */
    protected int totalCount;
    protected int pageCount;
    protected int currentPage;
    public SyncTask connection;

    public EntitySync(SyncTask sync) {
        connection = sync;
        processedCount = 0;
    }

    private void syncLoop() throws  Exception {
        // The first request starts at row id 0 with clientDeleted true. Later requests use
        // endRowId and clientDeletedRows from the previous response.
        long startRowId = 0;
        boolean accessible = true;
        boolean clientDeleted = true;
        while (accessible && isActive()) {
            String res = SyncService.getEntityDeleted(requestCode, startRowId, clientDeleted);
            SyncResponse syncResponse = new SyncResponse();
            syncResponse.load(res);
            // Deletions are applied before the state check, so a response carrying an error state
            // still has its deletions applied.
            deleteItems(syncResponse.pageDeletedItems);
            accessible = false;
            if (syncResponse.state != 0) {
                throw new Exception(String.format("%s - %s", syncResponse.state, syncResponse.errorMessage));
            }

            // Another page is requested only when pageSize and count are positive and pageSize <=
            // count. For example, pageSize 100 with count 250 continues, while count 40 stops.
            if (syncResponse.pageSize > 0 && syncResponse.count > 0 && syncResponse.pageSize <= syncResponse.count) {
                accessible = true;
            }

            startRowId = syncResponse.endRowId;
            clientDeleted = syncResponse.clientDeletedRows;
        }
    }

    private void deleteItems(CredentialList items) {
        // Null, empty or shouldSkip pages are ignored. Otherwise deleteAll runs in one transaction
        // on the shared TanzanitDatabase instance, which is ended in finally.
        if (items == null || items.size() <= 0 || shouldSkip(items)) {
            return;
        }
        TanzanitDatabase db = TanzanitDatabase.instance;
        db.getDatabase().beginTransaction();
        try {
            items.deleteAll();
            db.getDatabase().setTransactionSuccessful();
        } finally {
            db.getDatabase().endTransaction();
        }
    }

    public void sync() throws  Exception {
        syncLoop();
    }

    public void sendStatus(int state) {
        connection.updateProgress(connection.currentStep, tableName, processedCount, state);
    }

    public void confirmCodeList() throws IOException {
        SyncService.confirmCodeList(codeListId);
    }

    public void finish() throws IOException {
        SyncService.confirmEntity(requestCode);
    }

    public SyncMessage createStatus() {
        SyncMessage msg = new SyncMessage();
        msg.tableName = tableName;
        return msg;
    }

    public boolean isActive() {
        // Inactive when there is no connection, or when its state or stepStatus is not 1.
        return connection != null && connection.state == 1 && connection.stepStatus == 1;
    }

    /**
     * Subclasses override this. Without an override, syncAll throws here after the deletion pass.
     */
    public void readEntityData(int pageIndex) throws  Exception {
        throw new Exception("not implemented readEntityData");
    }

    /**
     * Order: mark syncState 1, apply server deletions, read page 0, keep reading while the loop
     * condition holds, then confirm with finish.
     */
    public void syncAll() throws  Exception {
        notifyProgress(processedCount, 1);
        syncState = 1;
        sync();
        notifyProgress(processedCount, 1);
        if (isActive()) {
            readEntityData(0);
        }
        // totalCount 300 with pageCount 500 fetches again from currentPage, while totalCount 500
        // with pageCount 200 stops.
        while (totalCount > 0 && pageCount > 0 && totalCount <= pageCount && isActive()) {
            //currentPage = pack rowid
            notifyProgress(processedCount, 1);
            readEntityData(currentPage);
        }
        // finish is skipped when the sync was interrupted, so an interrupted entity is not
        // confirmed.
        if (isActive()) {
            finish();
        }
        notifyProgress(processedCount, 2);
    }

    public void fail(int errorCode) {
        reportError(errorCode, null);
    }

    /**
     * Error messages carry state 4 and are sent whenever a connection exists, whereas
     * notifyProgress also requires isActive.
     */
    public void reportError(int errorCode, String msgText) {
        if (connection != null) {
            SyncMessage msg = createStatus();
            msg.state = 4;
            msg.type = errorCode;
            msg.text = msgText;
            connection.notifyError(msg);
            sendStatus(4);
        }
    }

    /**
     * The processedCount parameter shadows the field; callers pass the field's value.
     */
    public void notifyProgress(int processedCount, int progressState) {
        if (!isActive()) {
            return;
        }
        if (connection != null) {
            SyncMessage msg = createStatus();
            msg.count = processedCount;
            msg.state = progressState;
            connection.notify(msg);
            sendStatus(progressState);
        }
    }

    /**
     * Returning true makes deleteItems ignore that page of deletions.
     */
    public boolean shouldSkip(CredentialList items) {
        //return false to delete items
        return false;
    }
}
