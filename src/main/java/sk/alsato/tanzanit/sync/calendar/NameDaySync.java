/*
 * Downloads one page of name-day reminders (request code 2203) and mirrors it into the cal_NameDay
 * table. readEntityData fetches the page, parses it and copies its paging figures into the
 * inherited counters. Only when the parse state is 0 and syncState is 1 does it remove deleted
 * rows and upsert the rest in batched transactions.
 */
package sk.alsato.tanzanit.sync.calendar;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.event.store.NameDayDao;
import sk.alsato.tanzanit.event.store.NameDayListParser;
import sk.alsato.tanzanit.model.calendar.Reminder;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class NameDaySync extends EntitySync<Reminder> {

    public NameDaySync(AppSyncRunner base) {
        super(base.context);
        requestCode = 2203;
        tableName = "cal_NameDay";
    }

    @Override
    public void readEntityData(int page) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String sJson = SyncService.getEntity(requestCode, page);

        NameDayListParser parser = new NameDayListParser();
        parser.load(sJson);

        ArrayList<Reminder> items = parser.nameDays;
        // These counters are set before the state checks, so they describe the parsed page even
        // when the method ends in fail.
        currentPage = parser.endRowId;
        totalCount = parser.pageSize;
        pageCount = items.size();

        // A non-zero parse state leads to fail(1). A good parse while syncState is not 1 leads to
        // fail(2). Nothing is written in either case.
        if (parser.state == 0) {
            if (syncState == 1) {
                ArrayList<?> delParser = parser.deletedItems;
                if (delParser != null && delParser.size() > 0) {
                    parser.deletedItems.deleteFrom("cal_NameDay");
                }

                if (items.size() > 0) {
                    processedCount += items.size();
                    NameDayDao store = new NameDayDao();
                    store.database.getDb().beginTransaction();
                    int i = 0;
                    try {
                        for (Reminder item : items) {
                            // An update result of 0 means no existing row was changed, so the item
                            // is inserted instead; each item is written exactly once.
                            if (store.updateNameDay(item) == 0) {
                                store.insertNameDay(item);
                            }
                            i++;
                            // commit every 1000 rows
                            if (i % 1000 == 0) {
                                store.database.getDb().setTransactionSuccessful();
                                store.database.getDb().endTransaction();
                                store.database.getDb().beginTransaction();
                            }
                        }
                        store.database.getDb().setTransactionSuccessful();
                    } finally {
                        // The statements are closed before endTransaction. On an exception, the
                        // open batch reaches endTransaction without setTransactionSuccessful.
                        store.closeInsertStatement();
                        store.closeUpdateStatement();
                        store.database.getDb().endTransaction();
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
