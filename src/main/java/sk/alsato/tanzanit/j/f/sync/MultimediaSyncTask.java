/*
 * Mirrors the server's call multimedia entity into the local call_Multimedia table one page at a
 * time. readEntityData fetches a page and records the paging values. Only when the reply state is
 * 0 and syncState is 1 does it delete the rows the server lists as removed and upsert the rest.
 */
package sk.alsato.tanzanit.j.f.sync;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.call.CallMultimediaDao;
import sk.alsato.tanzanit.call.MultimediaSyncHandler;
import sk.alsato.tanzanit.model2.CallNote;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class MultimediaSyncTask extends EntitySync<CallNote> {
    public MultimediaSyncTask(OrderListSyncRunner runner) {
        super(runner.session);
        // requestCode picks the server entity to download; tableName is the local table written.
        requestCode = 2182;
        tableName = "call_Multimedia";
    }

    /**
     * Errors are reported through fail: code 1 for a reply with a non-zero state, code 2 for a
     * valid reply received while syncState is not 1. Paging fields are set before either check.
     */
    @Override
    public void readEntityData(int pageIndex) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String data = SyncService.getEntity(requestCode, pageIndex);
        MultimediaSyncHandler json = new MultimediaSyncHandler();
        json.load(data);
        ArrayList<CallNote> list = json.items;
        currentPage = json.endRowId;
        totalCount = json.pageSize;
        pageCount = list.size();
        if (json.state == 0) {
            if (syncState == 1) {


                if (json.deletedItems != null && json.deletedItems.size() > 0) {
                    json.deletedItems.deleteFrom("call_Multimedia");
                }

                if (list.size() > 0) {
                    processedCount += list.size();
                    CallMultimediaDao dao = new CallMultimediaDao();
                    dao.database.getDatabase().beginTransaction();
                    try {
                        int count = 0;
                        for (CallNote record : list) {
                            count++;
                            // An update that changes no row means the note is new, so it is
                            // inserted.
                            if (dao.updateRow(record) == 0) {
                                dao.insertRow(record);
                            }
                            if (count % 1000 == 0) {
                                // Commits after every 1000 rows and opens a new transaction, so a
                                // failure late in a large page keeps the batches already
                                // committed.
                                dao.database.getDatabase().setTransactionSuccessful();
                                dao.database.getDatabase().endTransaction();
                                dao.database.getDatabase().beginTransaction();
                            }
                        }
                        dao.database.getDatabase().setTransactionSuccessful();
                    } finally {
                        // Ends the open transaction and closes both prepared statements, whether
                        // or not the loop threw.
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

}
