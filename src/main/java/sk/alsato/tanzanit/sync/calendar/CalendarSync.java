/*
 * Pulls pages of trip rows for request code 2200 from SyncService and writes them to the local
 * store. EntitySync.syncAll calls readEntityData first with 0 and then with currentPage, and reads
 * the paging fields set here to decide whether to fetch another page. Deletions the server lists
 * are applied before the page's rows are upserted.
 */
package sk.alsato.tanzanit.sync.calendar;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.model.calendar.Trip;
import sk.alsato.tanzanit.event.store.CalendarDao;
import sk.alsato.tanzanit.event.store.CalendarJsonParser;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class CalendarSync extends EntitySync<Trip> {

    public CalendarSync(AppSyncRunner sync) {
        super(sync.context);
        // requestCode picks what SyncService returns and what finish confirms. tableName only
        // labels the status messages EntitySync sends; the delete step below names its table
        // separately.
        requestCode = 2200;
        tableName = "cal_Calendar";
    }

    @Override
    public void readEntityData(int pageIndex) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String res = SyncService.getEntity(requestCode, pageIndex);
        CalendarJsonParser parser = new CalendarJsonParser();
        parser.load(res);
        ArrayList<Trip> calendars = parser.trips;
        // The paging fields are set before the state check, so a failed page still replaces the
        // values that syncAll's loop reads.
        currentPage = parser.endRowId;
        totalCount = parser.count;
        pageCount = calendars.size();
        if (parser.state != 0) {
            fail(1);
            return;
        }
        if (syncState != 1) {
            fail(2);
            return;
        }
        if (parser.deletedItems != null && parser.deletedItems.size() > 0) {
            parser.deletedItems.deleteFrom("cal_Calendar");
        }
        if (calendars.size() > 0) {
            processedCount += calendars.size();
            CalendarDao store = new CalendarDao();
            int PACK_SIZE = 1000;
            int counter = 0;
            // Rows are committed in packs of PACK_SIZE. With 2500 trips, commits happen after rows
            // 1000 and 2000, and the last 500 are committed at the end.
            store.database.getDatabase().beginTransaction();
            try {
                for (Trip calendar : calendars) {
                    // When update changes no row, the trip is inserted instead.
                    if (store.update(calendar) == 0) {
                        store.insert(calendar);
                    }
                    counter++;
                    if (counter % PACK_SIZE == 0) {
                        store.database.getDatabase().setTransactionSuccessful();
                        store.database.getDatabase().endTransaction();
                        store.database.getDatabase().beginTransaction();
                    }
                }
                store.database.getDatabase().setTransactionSuccessful();
            } finally {
                store.closeInsertStatement();
                store.closeUpdateStatement();
                store.database.getDatabase().endTransaction();
            }
        }
    } }
