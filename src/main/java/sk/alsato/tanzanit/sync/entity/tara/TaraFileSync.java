/*
 * Synchronises one page of Tara file records, request code 2301, into ccom_TaraFileData and writes
 * their files to disk. readEntityData fetches the page at endRowId and records the paging figures.
 * It passes deleted items to shouldSkip, which deletes their files and then their rows. Every
 * returned item is then upserted, and its base64 content is written when present, with commits
 * every 1000 rows. TaraSyncRunner starts it through the inherited syncAll.
 */
package sk.alsato.tanzanit.sync.entity.tara;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.dao.TaraFileDataDao;
import sk.alsato.tanzanit.dao.TaraFileDataJsonParser;
import sk.alsato.tanzanit.model3.Credential;
import sk.alsato.tanzanit.model3.CredentialList;
import sk.alsato.tanzanit.model3.Event;
import sk.alsato.tanzanit.model3.Measure;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;
import sk.alsato.tanzanit.util.FileUtils;

public class TaraFileSync extends EntitySync<Event> {

    public TaraFileSync(TaraSyncRunner syncRunner) {
        super(syncRunner.session);
        requestCode = 2301;
        tableName = "ccom_TaraFileData";
    }

    @Override
    public void readEntityData(int endRowId) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String json = SyncService.getEntity(requestCode, endRowId);

        TaraFileDataJsonParser parser = new TaraFileDataJsonParser();
        parser.load(json);
        ArrayList<Event> items = parser.taraFileDataList;
        // currentPage, totalCount and pageCount are set before the state check, so they are
        // updated even when the page then fails.
        currentPage = parser.endRowId;
        totalCount = parser.pageSize;
        pageCount = items.size();

        if (parser.state == 0) {
            // Parser state 0 and syncState 1 must both hold; otherwise fail(2) covers the wrong
            // sync state and fail(1) covers a bad parse.
            if (syncState == 1) {
                if (parser.deletedItems != null && parser.deletedItems.size() > 0) {
                    // Deletions go through shouldSkip first, so a record's files are found from
                    // its stored level before its row disappears.
                    shouldSkip(parser.deletedItems);
                }

                if (items.size() > 0) {
                    processedCount += items.size();
                    TaraFileDataDao dao = new TaraFileDataDao();

                    int offset = 0;
                    dao.database.getDatabase().beginTransaction();

                    try {
                        for (Event item : items) {
                            if (dao.update(item) == 0) {
                                dao.insert(item);
                            }

                            // Only items with non-empty detail get a file; unlike the multimedia
                            // files, nothing is downloaded, so an item without detail keeps just
                            // its row.
                            if (!TextUtil.isEmpty(item.detail)) {
                                // write base64 file
                                FileUtils.writeBase64File(requestCode, item.message, item.level, item.detail);
                            }
                            offset++;

                            // Every 1000 rows the batch is committed and a new transaction begun;
                            // files already written for a batch stay on disk even if that batch is
                            // later rolled back.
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
                        // Both statements are closed and the transaction ended whether or not the
                        // loop threw.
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
            TaraFileDataDao dao = new TaraFileDataDao();

            for (Credential t : deletedItems) {
                Measure ss = new Measure();
                ss.subtitle = t.filter.replace(";", " AND ");
                Event fileData = dao.findFirst(ss);

                if (fileData != null) {
                    FileUtils.deleteFilesWithPrefix(requestCode, fileData.level);
                }
            }

            deletedItems.deleteFrom("ccom_TaraFileData");
        }

        // always true
        return true;
    }
}
