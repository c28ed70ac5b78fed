/*
 * Mirrors the server's promo file data into call_PromoFileData and keeps the stored files in step
 * with it. readEntityData fetches a page, and when the reply is valid and syncState is 1 it passes
 * the deletions to shouldSkip. shouldSkip removes each deleted record's files before deleting the
 * rows. readEntityData then upserts the page and writes each record's base64 content to a file.
 * File writes and removals happen outside the database transaction, so a rollback does not undo
 * them.
 */
package sk.alsato.tanzanit.j.f.sync;

import d.a.a.util.TextUtil;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.call.PromoFileDataDao;
import sk.alsato.tanzanit.call.PromoFileDataJson;
import sk.alsato.tanzanit.util.FileUtils;
import sk.alsato.tanzanit.model2.CallRecord;
import sk.alsato.tanzanit.model2.PromoFileEntry;
import sk.alsato.tanzanit.model3.Credential;
import sk.alsato.tanzanit.model3.CredentialList;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class PromoFileSyncTask extends EntitySync<PromoFileEntry> {
    public PromoFileSyncTask(OrderListSyncRunner runner) {
        super(runner.session);
        // requestCode selects the server entity and is also passed to the file helpers.
        requestCode = 2181;
        tableName = "call_PromoFileData";
    }

    /**
     * fail(1) handles a reply with a non-zero state; fail(2) handles a valid reply received while
     * syncState is not 1.
     */
    @Override
    public void readEntityData(int pageIndex) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String data = SyncService.getEntity(requestCode, pageIndex);
        PromoFileDataJson json = new PromoFileDataJson();
        json.load(data);
        ArrayList<PromoFileEntry> list = json.fileDatas;
        currentPage = json.endRowId;
        totalCount = json.pageSize;
        pageCount = list.size();
        if (json.state == 0) {
            if (syncState == 1) {


                if (json.deletedItems != null && json.deletedItems.size() > 0) {
                    // Deletion goes through shouldSkip rather than deleteFrom directly, so the
                    // files tied to each record are removed while the record can still be looked
                    // up.
                    shouldSkip(json.deletedItems);
                }

                if (list.size() > 0) {
                    processedCount += list.size();
                    PromoFileDataDao dao = new PromoFileDataDao();
                    dao.database.getDatabase().beginTransaction();
                    try {
                        int count = 0;
                        for (PromoFileEntry record : list) {
                            count++;
                            // An update that matches no row means the record is new, so it is
                            // inserted.
                            if (dao.update(record) == 0) {
                                dao.insert(record);
                            }
                            // Only records with a non-empty path get a file. It is written with
                            // the same requestCode and promoId that shouldSkip later passes to
                            // deleteFilesWithPrefix.
                            if (!TextUtil.isEmpty(record.path)) {
                                FileUtils.writeBase64File(requestCode, record.fileName, record.promoId, record.path);
                            }

                            if (count % 1000 == 0) {
                                // Commits every 1000 rows; files already written for rows in a
                                // batch that later rolls back stay on disk.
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
            } else {
                fail(2);
            }
        } else {
            fail(1);
        }

    }

    /**
     * Removes the stored files of the deleted promo file records, then deletes the records.
     */
    @Override
    public boolean shouldSkip(CredentialList deletedItems) {
        // The guard repeats the caller's check, so a direct call with a null or empty list does
        // nothing and still returns true; the method returns true in every case.
        if (deletedItems != null && deletedItems.size() > 0) {
            PromoFileDataDao dao = new PromoFileDataDao();
            for (Credential credential : deletedItems) {
                CallRecord callRecord = new CallRecord();
                // The deletion's filter becomes a query condition by joining its parts with AND:
                // for example "x=1;y=2" becomes "x=1 AND y=2". The first matching record supplies
                // the promoId whose files are deleted.
                callRecord.subtitle = credential.filter.replace(";", " AND ");
                PromoFileEntry promoFileEntry = dao.findFirst(callRecord);
                if (promoFileEntry != null) {
                    FileUtils.deleteFilesWithPrefix(requestCode, promoFileEntry.promoId);
                }
            }
            // Rows are deleted only after every file lookup, because those lookups read the rows
            // being removed.
            deletedItems.deleteFrom("call_PromoFileData");
        }
        return true;
    }
}
