/*
 * Pulls pages of register type rows from the server by request code 2446 and mirrors them into
 * prf_RegisterType. Each readEntityData call removes the rows marked as deleted, then updates or
 * inserts every returned type inside transactions committed every 1000 rows. A non-zero response
 * state triggers fail(1). A syncState other than 1 triggers fail(2) with no writes.
 */
package sk.alsato.tanzanit.sync3;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.answer.RegisterTypeDao;
import sk.alsato.tanzanit.answer.RegisterTypeJson;
import sk.alsato.tanzanit.f.questionnaires.Slot;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

/**
 * Synchronizes register types.
 */
public class RegisterTypeSync extends EntitySync<Slot>
{

    public RegisterTypeSync(PendingSyncRunner syncManager)
    {
        super(syncManager.session);
        requestCode = 2446;
        tableName = "prf_RegisterType";
    }

    @Override
    public void readEntityData(int startRowId)
            throws IOException, ParserConfigurationException, JSONException, SAXException
    {
        String plainText = SyncService.getEntity(requestCode, startRowId);
        RegisterTypeJson json = new RegisterTypeJson();
        json.load(plainText);
        ArrayList<Slot> list = json.items;
        // Set before any check, so a failing page still leaves these from its response.
        currentPage = json.endRowId;
        totalCount = json.pageSize;
        pageCount = list.size();
        if (json.state == 0) {
            if (syncState == 1) {
                if (json.deletedItems != null &&
                    json.deletedItems.size() > 0) {
                    // Running deletions before the upsert keeps a type that is both deleted and
                    // resent in this page.
                    json.deletedItems.deleteFrom("prf_RegisterType");
                }
                if (list.size() > 0) {
                    processedCount += list.size();
                    int pos = 0;
                    RegisterTypeDao dao = new RegisterTypeDao();
                    dao.database.getDb().beginTransaction();
                    try {
                        for (Slot rec : list) {
                            // An update of 0 rows falls back to an insert.
                            int rows = dao.updateType(rec);
                            if (rows == 0) {
                                dao.insertType(rec);
                            }
                            pos++;
                            // commit in batches of 1000 rows
                            if (pos % 1000 == 0) {
                                // With 2500 types, commits happen after rows 1000 and 2000, and
                                // the final 500 are committed after the loop.
                                dao.database.getDb().setTransactionSuccessful();
                                dao.database.getDb().endTransaction();
                                dao.database.getDb().beginTransaction();
                            }
                        }
                        dao.database.getDb().setTransactionSuccessful();
                    }
                    finally {
                        // An exception ends the open batch without the success mark, leaving
                        // earlier batches committed; the statements are closed in all cases.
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
}
