package sk.alsato.tanzanit.sync.calendar;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.model.calendar.CalendarEvent;
import sk.alsato.tanzanit.model.calendar.EventFilter;
import sk.alsato.tanzanit.event.store.EventDao;
import sk.alsato.tanzanit.event.store.EventJson;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

/**
 * Downloads cal_Event (request code 2205) and also uploads locally changed events.
 */
public class EventSync extends EntitySync<CalendarEvent> {
    public EventSync(AppSyncRunner sync) {
        super(sync.context);
        requestCode = 2205;
        tableName = "cal_Event";
    }

    /**
     * Uploads one event and reconciles the local row with the server reply.
     */
    private void saveEvent(CalendarEvent item) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String res = SyncService.postItem("SaveCalEvent", EventJson.toJson(item));
        EventJson parser = new EventJson();
        parser.load(res);
        if (parser.state == 0) {
            CalendarEvent serverItem = null;
            // Counts every accepted upload, including ones the server reports as deleted.
            processedCount++;
            if (parser.events.size() > 0) {
                serverItem = parser.events.get(0);
            }
            // A server copy flagged as deleted wins, and the local row is updated from it.
            if (serverItem != null && serverItem.deleteFlag != 0) {
                serverItem.persisted = true;
                serverItem.updateInTransaction();
            } else {
                if (item != null) {
                    // Items whose state is not 1 get updateStateUser(id, 0). Items in state 1 are
                    // deleted.
                    if (item.state != 1) {
                        new EventDao().updateStateUser(item.id, 0);
                    } else {
                        item.deleteInTransaction(false);
                    }
                }
            }

            return;
        }
        // On an error state the local row is left as it was and error 2 is posted. Callers then
        // continue with the next item.
        Log.e("TANZANIT", "Error SaveCalEvent: " + item.id + "/" + item.title);
        Log.e("TANZANIT", parser.state + "/" + parser.errorMessage);
        reportError(2, parser.errorMessage);
    }

    public void syncPendingEvents(int state) throws IOException, ParserConfigurationException, JSONException, SAXException {
        notifyProgress(processedCount, 1);
        // From here on, a readEntityData call reports error 2 until syncAll sets syncState back to
        // 1.
        syncState = 2;
        EventDao dao = new EventDao();
        dao.rowCount = 1;
        EventFilter filter = new EventFilter();
        filter.colorIndex = 1;
        // A state of 1 selects by parentId 1. Any other value selects rows whose State is not 1.
        if (state != 1) {
            filter.subtitle = String.format("a.State != %s", 1);
        } else {
            filter.parentId = state;
        }
        ArrayList<CalendarEvent> items = dao.findByFilter(filter);
        for (CalendarEvent item : items) {
            // Checked between uploads, so a stop request lets the current upload finish.
            if (!isActive()) {
                break;
            }
            notifyProgress(processedCount, 1);
            saveEvent(item);
        }
        notifyProgress(processedCount, 2);
    }

    public void syncPendingEventsOfType(int typeId) throws IOException, ParserConfigurationException, JSONException, SAXException {
        notifyProgress(processedCount, 1);
        syncState = 2;
        EventDao dao = new EventDao();
        dao.rowCount = 1;
        EventFilter filter = new EventFilter();
        filter.colorIndex = 1;
        // The type id reaches findByFilter through sortOrder.
        filter.sortOrder = typeId;
        ArrayList<CalendarEvent> items = dao.findByFilter(filter);
        for (CalendarEvent item : items) {
            if (!isActive()) {
                break;
            }
            notifyProgress(processedCount, 1);
            saveEvent(item);
        }
        notifyProgress(processedCount, 2);
    }

    @Override
    public void readEntityData(int pageIndex) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String res = SyncService.getEntity(requestCode, pageIndex);
        EventJson parser = new EventJson();
        parser.load(res);
        ArrayList<CalendarEvent> events = parser.events;
        // Paging fields are updated before the checks so that syncAll's loop advances.
        currentPage = parser.endRowId;
        totalCount = parser.count;
        pageCount = events.size();
        if (parser.state != 0) {
            fail(1);
            return;
        }
        // Accepted only during a full sync (syncState 1). After the upload methods have run, this
        // fails with error 2.
        if (syncState != 1) {
            fail(2);
            return;
        }
        if (parser.deletedItems != null && parser.deletedItems.size() > 0) {
            parser.deletedItems.deleteFrom("cal_Event");
        }
        if (events.size() > 0) {
            processedCount += events.size();
            EventDao store = new EventDao();
            int PACK_SIZE = 1000;
            int counter = 0;
            store.database.getDatabase().beginTransaction();
            try {
                for (CalendarEvent event : events) {
                    // Upsert: insertEvent runs only when updateRow matched no row.
                    if (store.updateRow(event) == 0) {
                        store.insertEvent(event);
                    }
                    counter++;
                    // Commits every 1000 rows. For example, 2300 rows commit at 1000 and 2000, and
                    // the last 300 commit after the loop.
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
    }
}
