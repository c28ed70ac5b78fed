package sk.alsato.tanzanit.controller.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.MainActivity;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.model.calendar.CalendarRoute;
import sk.alsato.tanzanit.util.DateUtils;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;

@RunWith(RobolectricTestRunner.class)
public class CalendarRoutesTest extends CalendarTestBase {

    @Test
    public void aDayIsSavedAsARouteLoadedIntoAnotherDayListedAndDeleted() {
        insertRegister(7, "Lekaren Slnko");
        insertEvent(301, 1, "Lekaren Slnko", monday(9, 0), 30);
        db().execSQL("INSERT INTO cal_EventRegister (EventId, RegisterId) VALUES (301, 7)");
        MainActivity activity = openCalendar();

        // Monday's menu: new route; the name is required
        dayHeader(activity, 0).performClick();
        idle();
        tapText(activity, activity.getString(R.string.Calendar_NewRoute));
        assertTrue(topDialog(activity) instanceof NewRouteFragment);
        tapText(activity, activity.getString(R.string.Save));
        assertEquals(0, count("SELECT COUNT(*) FROM cal_Route"));
        ((ViewFieldBox1) activity.findViewById(R.id.cal_route_new_txName)).setText("Monday route");
        pauseBeforeSecondTap();
        tapText(activity, activity.getString(R.string.Save));
        answerDialog(true);
        int routeId = count("SELECT RouteId FROM cal_Route WHERE Name = 'Monday route' AND UserId = 1");
        assertTrue(routeId != 0);
        assertEquals(1, count("SELECT COUNT(*) FROM cal_RouteRegister WHERE RouteId = ? AND RegisterId = 7", routeId));

        db().execSQL("INSERT INTO cl_PersonType (CodeId, Name) VALUES (3, 'Doctor')");
        db().execSQL("INSERT INTO reg_Person (PersonId, FirstName, LastName, TypeId) VALUES (9, 'Eva', 'Mala', 3)");
        db().execSQL("INSERT INTO cal_RoutePerson (RouteId, PersonId, TimeFrom, TimeTo) VALUES (?, 9, '2026-01-05T11:00', '2026-01-05T11:30')", new Object[] { routeId });

        // Tuesday's menu: select route; the route picked in the sidebar (kind 4) fills the day
        dayHeader(activity, 1).performClick();
        idle();
        tapText(activity, activity.getString(R.string.Calendar_SelectRoute));
        CalendarRoute picked = new CalendarRoute();
        picked.id = routeId;
        calendar(activity).onPayloadAdded(sidebar(activity), payload(4, picked));
        idle();
        assertEquals(1, count("SELECT COUNT(*) FROM cal_Event e JOIN cal_EventRegister r ON r.EventId = e.EventId "
                + "WHERE r.RegisterId = 7 AND e.TypeId = 1 AND e.TimeFrom LIKE ?", ts(DateUtils.addDays(monday(0, 0), 1)).substring(0, 10) + "%"));
        assertEquals("the route's person keeps its type on the new event", 1, count("SELECT COUNT(*) FROM cal_EventPerson WHERE PersonId = 9 AND TypeId = 3"));

        // the routes page lists it; delete asks first, then marks it deleted
        PageActivity routes = openPage(30012, 0, 0);
        RecyclerView list = routes.findViewById(R.id.tvData);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
        View row = list.getChildAt(0);
        assertEquals("Monday route", ((TextView) row.findViewById(R.id.lbName)).getText().toString());
        row.findViewById(R.id.btnDelete).performClick();
        idle();
        answerDialog(true);
        assertEquals(1, count("SELECT State FROM cal_Route WHERE RouteId = ?", routeId));
    }
}
