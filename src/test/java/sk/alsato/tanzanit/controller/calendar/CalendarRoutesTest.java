/*
 * Runs the route features of the calendar on the synced data and checks each against the
 * cal_Route, cal_RouteRegister and cal_Event tables. The routes covered are filling a day from a
 * route picked in the sidebar, creating a route from a day, saving a day into an existing route,
 * and listing, expanding and deleting routes on the routes page. The second test holds the routes
 * page's background load, so the list is checked before and after its completion runs on the main
 * thread.
 */
package sk.alsato.tanzanit.controller.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.MainActivity;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.util.DateUtils;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;

@RunWith(RobolectricTestRunner.class)
public class CalendarRoutesTest extends CalendarTestBase {

    @Test
    public void routesAreLoadedIntoADayMadeFromADaySavedListedAndDeleted() {
        // next week is open; the synced visit of register 100 on its Monday, the other events out of the way
        moveEvent(700, DateUtils.addDays(monday(9, 0), 7), 30);
        // With State 1 on the other synced events (the state CalendarWeekTest uses to keep events
        // out of the week), Monday holds only event 700, so the route made from Monday gets
        // register 100 alone.
        db().execSQL("UPDATE cal_Event SET State = 1 WHERE EventId IN (701, 702, 703)");
        MainActivity activity = openCalendar();
        activity.findViewById(R.id.btnDateNext).performClick();
        waitFor(() -> shownEvents(activity).contains("Návšteva lekárne"));
        // Monday plus 8 days is next Tuesday; substring(0, 10) keeps its yyyy-MM-dd part, and the
        // % turns it into a LIKE pattern for any time that day.
        String tuesday = ts(DateUtils.addDays(monday(0, 0), 8)).substring(0, 10) + "%";

        // Tuesday's menu: select route; the synced route 900 picked in the sidebar fills the day
        dayHeader(activity, 1).performClick();
        idle();
        tapText(activity, activity.getString(R.string.Calendar_SelectRoute));
        pickRow(activity, "Trasa Košice centrum");
        assertEquals(2, count("SELECT COUNT(*) FROM cal_Event e JOIN cal_EventRegister r ON r.EventId = e.EventId "
                + "WHERE r.RegisterId IN (100, 101) AND e.TypeId = 1 AND e.TimeFrom LIKE ?", tuesday));
        // Route 900 brings two visits (TypeId 1) for registers 100 and 101 and one event with
        // person 200, all on Tuesday.
        assertEquals(1, count("SELECT COUNT(*) FROM cal_Event e JOIN cal_EventPerson p ON p.EventId = e.EventId "
                + "WHERE p.PersonId = 200 AND e.TimeFrom LIKE ?", tuesday));

        // Monday's menu: new route; the name is required
        dayHeader(activity, 0).performClick();
        idle();
        tapText(activity, activity.getString(R.string.Calendar_NewRoute));
        assertTrue(topDialog(activity) instanceof NewRouteFragment);
        tapText(activity, activity.getString(R.string.Save));
        // Saving with an empty name stores nothing, so the table still holds only the two synced
        // routes.
        assertEquals(2, count("SELECT COUNT(*) FROM cal_Route"));
        ((ViewFieldBox1) activity.findViewById(R.id.cal_route_new_txName)).setText("Pondelok");
        // The same Save button is tapped again, so the double-tap guard has to pass first.
        pauseBeforeSecondTap();
        tapText(activity, activity.getString(R.string.Save));
        answerDialog(true);
        // count returns the first column of the first row, so here it reads the new route's id, or
        // 0 when no row matched.
        int routeId = count("SELECT RouteId FROM cal_Route WHERE Name = 'Pondelok' AND UserId = 10");
        assertTrue(routeId != 0);
        assertEquals(1, count("SELECT COUNT(*) FROM cal_RouteRegister WHERE RouteId = ? AND RegisterId = 100", routeId));

        // Tuesday's menu: save the day into the synced route 901 picked in the sidebar
        dayHeader(activity, 1).performClick();
        idle();
        tapText(activity, activity.getString(R.string.Calendar_SaveRoute));
        pickRow(activity, "Trasa Košice juh");
        answerDialog(true);
        assertEquals(2, count("SELECT COUNT(*) FROM cal_RouteRegister WHERE RouteId = 901 AND RegisterId IN (100, 101)"));

        // the routes page lists them, a route expands into its registers and persons; delete asks first
        pauseBeforeSecondTap();
        activity.findViewById(R.id.btnRoutes).performClick();
        idle();
        PageActivity routes = openStartedPage(activity);
        RecyclerView list = routes.findViewById(R.id.tvData);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("Pondelok", "Trasa Košice centrum", "Trasa Košice juh"), names(list));
        row(list, "Trasa Košice centrum").performClick();
        idle();
        // The joined row names serve as the assertion message, so a failure shows what the
        // expanded route listed.
        String expanded = names(list).toString();
        assertTrue(expanded, expanded.contains("Lekáreň Pri radnici") && expanded.contains("Lekáreň Sv. Anny") && expanded.contains("Horváthová Mária"));
        pauseBeforeSecondTap();
        row(list, "Pondelok").findViewById(R.id.btnDelete).performClick();
        idle();
        answerDialog(true);
        // Deleting keeps the row and sets its State to 1, which count reads back here.
        assertEquals(1, count("SELECT State FROM cal_Route WHERE RouteId = ?", routeId));
    }

    @Test
    public void theRoutesPageFillsItsListWhenItsLoadEnds() {
        MainActivity activity = openCalendar();
        // the load's background part is held here and run before its end on the UI thread
        List<Runnable> loads = new ArrayList<>();
        // Each background part is added to loads instead of running, and it stays pending until
        // loads.forEach runs it below.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        activity.findViewById(R.id.btnRoutes).performClick();
        idle();
        PageActivity routes = openStartedPage(activity);
        RecyclerView list = routes.findViewById(R.id.tvData);
        loads.forEach(Runnable::run);
        // The background part has run, but its completion is still queued on the paused main
        // looper, so the adapter exists yet holds no rows.
        assertEquals(0, list.getAdapter().getItemCount());
        idle();
        assertEquals(Arrays.asList("Trasa Košice centrum", "Trasa Košice juh"), names(list));
    }

    private static View row(RecyclerView list, String name) {
        // names lays the list out first so its child rows exist; only laid-out rows are searched,
        // and the first exact lbName match wins.
        names(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.lbName);
            if (label != null && label.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }
}
