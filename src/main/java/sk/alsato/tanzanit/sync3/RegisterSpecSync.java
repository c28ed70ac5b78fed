/*
 * Pulls pages of register specification rows from the server by request code 2444 and mirrors them
 * into prf_RegisterSpec. readEntityData deletes the rows the response lists as deleted, then
 * updates or inserts each returned spec, committing every 1000 rows. A response state other than 0
 * causes fail(1). A syncState other than 1 causes fail(2), and the table is left untouched.
 */
package sk.alsato.tanzanit.sync3;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.answer.RegisterSpecDao;
import sk.alsato.tanzanit.answer.RegisterSpecJson;
import sk.alsato.tanzanit.f.questionnaires.Schedule;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

/**
 * Synchronizes register specifications.
 */
public class RegisterSpecSync extends EntitySync<Schedule>
{

    public RegisterSpecSync(PendingSyncRunner syncManager)
    {
        super(syncManager.session);
        requestCode = 2444;
        tableName = "prf_RegisterSpec";
    }

    @Override
    public void readEntityData(int startRowId)
            throws IOException, ParserConfigurationException, JSONException, SAXException
    {
        String plainText = SyncService.getEntity(requestCode, startRowId);
        RegisterSpecJson jsonReader = new RegisterSpecJson();
        jsonReader.load(plainText);
        ArrayList<Schedule> specList = jsonReader.items;
        // Copied before the state checks, so these take the response's values even when the page
        // fails.
        currentPage = jsonReader.endRowId;
        totalCount = jsonReader.pageSize;
        pageCount = specList.size();
        if (jsonReader.state == 0) {
            if (syncState == 1) {
                if (jsonReader.deletedItems != null &&
                    jsonReader.deletedItems.size() > 0) {
                    // Deletions come first, so a spec deleted and resent in the same page remains
                    // present.
                    jsonReader.deletedItems.deleteFrom("prf_RegisterSpec");
                }
                if (specList.size() > 0) {
                    processedCount += specList.size();
                    int pos = 0;
                    RegisterSpecDao specDao = new RegisterSpecDao();
                    specDao.database.getDb().beginTransaction();
                    try {
                        for (Schedule rec : specList) {
                            // No updated row means the spec is not stored yet, so it is inserted.
                            int rows = specDao.updateSpec(rec);
                            if (rows == 0) {
                                specDao.insertSpec(rec);
                            }
                            pos++;
                            // commit in batches of 1000 rows
                            if (pos % 1000 == 0) {
                                // For 2500 specs the commits fall after rows 1000 and 2000; the
                                // last 500 are committed by the mark after the loop.
                                specDao.database.getDb().setTransactionSuccessful();
                                specDao.database.getDb().endTransaction();
                                specDao.database.getDb().beginTransaction();
                            }
                        }
                        specDao.database.getDb().setTransactionSuccessful();
                    }
                    finally {
                        // If the loop throws, the current batch ends without the success mark and
                        // earlier batches stay; both statements are closed on every path.
                        specDao.database.getDb().endTransaction();
                        specDao.closeInsertStatement();
                        specDao.closeUpdateStatement();
                    }
                }
            } else {
                fail(2);
            }
        } else {
            fail(1);
        }
    }
}
