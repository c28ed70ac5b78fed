/*
 * Pulls pages of page file rows from the server by request code 2253, applies the deletions the
 * server reports, then updates or inserts each returned row into prm_PageFileData and writes any
 * Base64 payload a row carries to a file. readEntityData handles one page per call. It hands the
 * deleted items to shouldSkip, which removes the files tied to each deleted row before the rows
 * themselves are deleted. Rows are written in transactions committed every 1000 rows. The paging
 * counters inherited from EntitySync are set from each response before any state check.
 */
package sk.alsato.tanzanit.sync.param;

import d.a.a.util.TextUtil;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.promoview.PageFileDataDao;
import sk.alsato.tanzanit.promoview.PageFileDataJsonReader;
import sk.alsato.tanzanit.model3.Credential;
import sk.alsato.tanzanit.model3.CredentialList;
import sk.alsato.tanzanit.model5.ArchiveRecord;
import sk.alsato.tanzanit.model5.LocationRecord;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;
import sk.alsato.tanzanit.util.FileUtils;

/**
 * Synchronizes the table of page file data and the files it holds.
 */
public class PageFileSync extends EntitySync<LocationRecord>
{

    /**
     * Sets the request code and table name used below; requestCode also keys the file writes and
     * the prefix-based file deletions, so changing it moves where files go.
     */
    public PageFileSync(SyncQueueRunner runner)
    {
        super(runner.session);
        requestCode = 2253;
        tableName = "prm_PageFileData";
    }

    @Override
    public void readEntityData(int startRowId)
            throws IOException, ParserConfigurationException, JSONException, SAXException
    {
        String plainText = SyncService.getEntity(requestCode, startRowId);
        PageFileDataJsonReader reader = new PageFileDataJsonReader();
        reader.load(plainText);
        ArrayList<LocationRecord> files = reader.items;
        // These values are copied before state and syncState are checked, so they are set even
        // when the page then ends in fail(1) or fail(2).
        currentPage = reader.endRowId;
        totalCount = reader.pageSize;
        pageCount = files.size();
        if (reader.state == 0) {
            if (syncState == 1) {
                // Deletions run before the upsert loop, so a row that is both listed as deleted
                // and resent in the same page ends up present.
                if (reader.deletedItems != null &&
                    reader.deletedItems.size() > 0) {
                    shouldSkip(reader.deletedItems);
                }
                if (files.size() > 0) {
                    processedCount += files.size();
                    int pos = 0;
                    PageFileDataDao fileDao = new PageFileDataDao();
                    fileDao.database.getDb().beginTransaction();
                    try {
                        for (LocationRecord rec : files) {
                            // An update that touches 0 rows means the row is not stored yet, so it
                            // is inserted instead.
                            int rows = fileDao.updateRow(rec);
                            if (rows == 0) {
                                fileDao.insertRow(rec);
                            }
                            // A row with an empty code keeps its table row but gets no file. The
                            // file write sits outside the database transaction, so ending a batch
                            // without the success mark does not remove files already written.
                            if (!TextUtil.isEmpty(rec.code)) {
                                FileUtils.writeBase64File(requestCode, rec.name, rec.status, rec.code);
                            }
                            pos++;
                            // commit in batches of 1000 rows
                            if (pos % 1000 == 0) {
                                // With 2500 rows this commits after rows 1000 and 2000, and the
                                // last 500 are committed by the mark after the loop.
                                fileDao.database.getDb().setTransactionSuccessful();
                                fileDao.database.getDb().endTransaction();
                                fileDao.database.getDb().beginTransaction();
                            }
                        }
                        fileDao.database.getDb().setTransactionSuccessful();
                    }
                    finally {
                        // If an exception escapes the loop, this ends the open batch without the
                        // success mark, while batches committed earlier stay. Both prepared
                        // statements are closed on either path.
                        fileDao.database.getDb().endTransaction();
                        fileDao.closeInsertStatement();
                        fileDao.closeUpdateStatement();
                    }
                }
            } else {
                fail(2);
            }
        } else {
            fail(1);
        }
    }

    @Override
    public boolean shouldSkip(CredentialList itemList)
    {
        if (itemList != null && itemList.size() > 0) {
            PageFileDataDao dao = new PageFileDataDao();
            for (Credential cred : itemList) {
                // Each credential's filter is turned into a condition, so "a=1;b=2" becomes "a=1
                // AND b=2".
                ArchiveRecord query = new ArchiveRecord();
                // the filter's conditions are separated by ';'
                query.subtitle = cred.filter.replace(";", " AND ");
                // The row must be read before deleteFrom below removes it, because its status is
                // the prefix of the files to delete; a filter that matches no row deletes no
                // files.
                LocationRecord lastData = dao.findFirst(query);
                if (lastData != null) {
                    FileUtils.deleteFilesWithPrefix(requestCode, lastData.status);
                }
            }
            itemList.deleteFrom("prm_PageFileData");
        }
        // Always returns true; readEntityData does not use the result.
        return true;
    }
}
