/*
 * Synchronises one page of multimedia file records, request code 2304, into
 * ccom_MultimediaFileData and keeps the matching files on disk in step. readEntityData fetches the
 * page that starts at endRowId and stores the paging figures. It then calls shouldSkip to remove
 * deleted records and their files, and upserts each item. For each item it writes the inline
 * base64 content or, when there is none, downloads the file. TaraSyncRunner starts it through
 * syncAll, which comes from EntitySync.
 */
package sk.alsato.tanzanit.sync.entity.tara;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import shared.lib.core.net.HttpDownloader;
import d.a.a.b.HttpHelper;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.dao.MultimediaFileDataDao;
import sk.alsato.tanzanit.dao.MultimediaFileDataJsonParser;
import sk.alsato.tanzanit.model6.Contract;
import sk.alsato.tanzanit.model3.Credential;
import sk.alsato.tanzanit.model3.CredentialList;
import sk.alsato.tanzanit.model3.Order;
import sk.alsato.tanzanit.model3.Shipment;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;
import sk.alsato.tanzanit.util.FileUtils;

public class MultimediaFileSync extends EntitySync<Order> {

    public MultimediaFileSync(TaraSyncRunner syncRunner) {
        super(syncRunner.session);
        requestCode = 2304;
        tableName = "ccom_MultimediaFileData";
    }

    @Override
    public void readEntityData(int endRowId) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String json = SyncService.getEntity(requestCode, endRowId);

        MultimediaFileDataJsonParser parser = new MultimediaFileDataJsonParser();
        parser.load(json);
        ArrayList<Order> items = parser.fileDataList;
        // The parser's endRowId, pageSize and item count are copied into currentPage, totalCount
        // and pageCount before the state check, so they hold values even for a page that then
        // fails.
        currentPage = parser.endRowId;
        totalCount = parser.pageSize;
        pageCount = items.size();

        if (parser.state == 0) {
            // A good parse still needs syncState 1; otherwise the page ends in fail(2), and a
            // nonzero parser state ends in fail(1).
            if (syncState == 1) {
                if (parser.deletedItems != null && parser.deletedItems.size() > 0) {
                    // Deletions go through shouldSkip rather than a plain deleteFrom, because the
                    // stored files must be found and removed while their rows still exist.
                    shouldSkip(parser.deletedItems);
                }

                if (items.size() > 0) {
                    processedCount += items.size();
                    MultimediaFileDataDao dao = new MultimediaFileDataDao();

                    int offset = 0;
                    dao.database.getDatabase().beginTransaction();

                    try {
                        for (Order item : items) {
                            if (dao.updateFileData(item) == 0) {
                                dao.insertFileData(item);
                            }

                            // A non-empty code field holds the file content as base64 and is
                            // written straight to disk; an empty one means the file is fetched
                            // from a URL built from the first Contract id and the item's priority.
                            if (!TextUtil.isEmpty(item.code)) {
                                // write base64 file
                                FileUtils.writeBase64File(requestCode, item.label, item.priority, item.code);
                            } else {
                                // download file
                                String filePath = FileUtils.getFileDataUrl(Contract.findFirstId(), item.priority);
                                String savePath = FileUtils.getFilePath(requestCode, item.label, item.priority);

                                if (filePath.toLowerCase(Locale.ROOT).startsWith("https")) {
                                    HttpHelper client = new HttpHelper();
                                    client.downloadFile(filePath, savePath);
                                } else {
                                    HttpDownloader downloader = new HttpDownloader();
                                    downloader.downloadFile(filePath, savePath);
                                }
                            }

                            // Files are written or downloaded inside the open transaction; if one
                            // throws, the current uncommitted batch of rows is rolled back, while
                            // files already saved remain on disk.
                            offset++;

                            if (offset % 1000 == 0) {
                                // commit in batches
                                dao.database.getDatabase().setTransactionSuccessful();
                                dao.database.getDatabase().endTransaction();
                                dao.database.getDatabase().beginTransaction();
                            }
                        }

                        // commit rest
                        dao.database.getDatabase().setTransactionSuccessful();
                    } finally {
                        // Here the statements are closed before the transaction is ended, the
                        // reverse of the order used in CodeSync.
                        dao.closeInsertStatement();
                        dao.closeUpdateStatement();
                        dao.database.getDatabase().endTransaction();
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
    public boolean shouldSkip(CredentialList deletedItems) {
        if (deletedItems != null && deletedItems.size() > 0) {
            MultimediaFileDataDao dao = new MultimediaFileDataDao();

            for (Credential t : deletedItems) {
                Shipment ss = new Shipment();
                ss.subtitle = t.filter.replace(";", " AND ");
                Order fileData = dao.findFirst(ss);

                if (fileData != null) {
                    FileUtils.deleteFilesWithPrefix(requestCode, fileData.priority);
                }
            }

            deletedItems.deleteFrom("ccom_MultimediaFileData");
        }

        // always true
        return true;
    }
}
