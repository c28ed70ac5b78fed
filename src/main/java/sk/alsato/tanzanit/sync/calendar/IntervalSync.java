/*
 * Downloads intervals for request code 2201, one page per call. Server-deleted rows are removed
 * from cal_Interval, then each interval is updated or inserted through IntervalStore, with a
 * commit every 1000 rows. The endRowId, count and page size it records feed syncAll's decision to
 * fetch more.
 */
package sk.alsato.tanzanit.sync.calendar;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.model.calendar.Visit;
import sk.alsato.tanzanit.event.store.IntervalListParser;
import sk.alsato.tanzanit.event.store.IntervalStore;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class IntervalSync extends EntitySync<Visit> {
    /**
     * 2201 tells SyncService to return intervals. tableName is only the message label.
     */
    public IntervalSync(AppSyncRunner sync) {
        super(sync.context);
        requestCode = 2201;
        tableName = "cal_Interval";
    }

    @Override
    public void readEntityData(int pageIndex) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String res = SyncService.getEntity(requestCode, pageIndex);
        IntervalListParser parser = new IntervalListParser();
        parser.load(res);
        ArrayList<Visit> intervals = parser.intervals;
        currentPage = parser.endRowId;
        totalCount = parser.count;
        // These fields change even if the state check below fails.
        pageCount = intervals.size();
        if (parser.state != 0) {
            fail(1);
            return;
        }

        // Nothing is written unless syncState is 1, the value syncAll sets before the first page.
        if (syncState != 1) {
            fail(2);
            return;
        }
        if (parser.deletedItems != null && parser.deletedItems.size() > 0) {
            parser.deletedItems.deleteFrom("cal_Interval");
        }
        if (intervals.size() > 0) {
            processedCount += intervals.size();
            IntervalStore store = new IntervalStore();
            // Each 1000 intervals form one committed pack, for example 3200 rows give commits at
            // 1000, 2000 and 3000, and the last 200 rows are committed after the loop.
            int PACK_SIZE = 1000;
            int counter = 0;
            store.database.getDatabase().beginTransaction();
            try {
                for (Visit item : intervals) {
                    // An update that changes nothing falls back to insert.
                    if (store.update(item) == 0) {
                        store.insert(item);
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
                // Statements close and the transaction ends even after a failed write.
                store.closeInsertStatement();
                store.closeUpdateStatement();
                store.database.getDatabase().endTransaction();
            }
        }
    }
}
