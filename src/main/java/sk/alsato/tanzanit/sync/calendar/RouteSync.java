/*
 * Synchronises calendar routes with the server in both directions. readEntityData downloads a page
 * (request code 2210) and upserts it into cal_Route in 1000-row transactions, as long as the parse
 * state is 0 and syncState is 1. uploadPendingRoutes sets syncState to 2, selects local routes
 * through a RouteFilter and sends each one through saveRoute. After each upload is accepted,
 * saveRoute either resets the local state or deletes the route.
 */
package sk.alsato.tanzanit.sync.calendar;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.event.store.RouteDao;
import sk.alsato.tanzanit.event.store.RouteListParser;
import sk.alsato.tanzanit.model.calendar.CalendarRoute;
import sk.alsato.tanzanit.model.calendar.RouteFilter;
import sk.alsato.tanzanit.sync.SyncService;
import sk.alsato.tanzanit.sync2.EntitySync;

public class RouteSync extends EntitySync<CalendarRoute> {

    public RouteSync(AppSyncRunner base) {
        super(base.context);
        requestCode = 2210;
        tableName = "cal_Route";
    }

    private void saveRoute(CalendarRoute route) throws IOException, ParserConfigurationException, JSONException, SAXException {
        // The route is serialised and posted before the null check further down, so a null route
        // is still sent.
        String xml = SyncService.postItem("SaveCalRoute", RouteListParser.routeToJson(route));
        SyncResponse parser = new SyncResponse();
        parser.load(xml);
        // A non-zero reply state is passed to reportError with code 2 and the server's message.
        // The local route stays untouched, so it can be picked up again on a later upload.
        if (parser.state == 0) {
            // Counts one accepted upload; downloads add whole page sizes to the same counter in
            // readEntityData.
            processedCount++;
            if (route != null) {
                // After upload, a route whose state is not 1 gets local state 0. A state-1 route
                // is deleted.
                if (route.state != 1) {
                    RouteDao dao = new RouteDao();
                    dao.updateStateUser(route.id, 0);
                } else {
                    route.delete();
                }
            }
        } else {
            reportError(2, parser.errorMessage);
        }
    }

    @Override
    public void readEntityData(int page) throws IOException, ParserConfigurationException, JSONException, SAXException {
        String sJson = SyncService.getEntity(requestCode, page);

        RouteListParser parser = new RouteListParser();
        parser.load(sJson);

        ArrayList<CalendarRoute> items = parser.routes;
        currentPage = parser.endRowId;
        totalCount = parser.pageSize;
        pageCount = items.size();

        if (parser.state == 0) {
            if (syncState == 1) {
                ArrayList<?> delParser = parser.deletedItems;
                // Deleted ids are removed from cal_Route before the new page is written.
                if (delParser != null && delParser.size() > 0) {
                    parser.deletedItems.deleteFrom("cal_Route");
                }

                if (items.size() > 0) {
                    processedCount += items.size();
                    RouteDao store = new RouteDao();
                    store.database.getDb().beginTransaction();
                    int i = 0;
                    try {
                        for (CalendarRoute item : items) {
                            // A return of 0 from the update means no row was changed, and the
                            // route is inserted instead.
                            if (store.updateRouteStatement(item) == 0) {
                                store.insertRouteStatement(item);
                            }
                            i++;
                            // commit every 1000 rows
                            if (i % 1000 == 0) {
                                // For example, 1500 routes commit at 1000, and the remaining 500
                                // commit through the call after the loop.
                                store.database.getDb().setTransactionSuccessful();
                                store.database.getDb().endTransaction();
                                store.database.getDb().beginTransaction();
                            }
                        }
                        store.database.getDb().setTransactionSuccessful();
                    } finally {
                        // Statements are closed after the transaction ends, also when an exception
                        // is thrown.
                        store.database.getDb().endTransaction();
                        store.closeInsertStatement();
                        store.closeUpdateStatement();
                    }

                }
            } else {
                fail(2);
            }
        } else {
            fail(1);
        }

    }

    public void uploadPendingRoutes(int state) throws IOException, ParserConfigurationException, JSONException, SAXException {
        // Progress is reported with phase 1 at the start and before each route, and with phase 2
        // when the loop ends.
        notifyProgress(processedCount, 1);
        // readEntityData only writes while syncState is 1, so downloads in this instance take the
        // fail(2) branch while it stays 2.
        syncState = 2;
        RouteDao dao = new RouteDao();
        dao.rowCount = 1;
        RouteFilter filter = new RouteFilter();
        filter.flags = 1;
        // state 1 filters by parentId 1. Any other value selects rows matching "a.State != 1".
        if (state != 1) {
            filter.subtitle = String.format("a.State != %s", 1);
        } else {
            filter.parentId = state;
        }

        for (CalendarRoute item : dao.findRoutes(filter)) {
            // Checked before each route, so routes already posted keep their new state when the
            // run stops early.
            if (!isActive()) {
                break;
            }
            notifyProgress(processedCount, 1);
            saveRoute(item);
        }
        notifyProgress(processedCount, 2);
    }
}
