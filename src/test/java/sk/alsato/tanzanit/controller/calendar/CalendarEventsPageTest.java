package sk.alsato.tanzanit.controller.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.util.DateUtils;

@RunWith(RobolectricTestRunner.class)
public class CalendarEventsPageTest extends CalendarTestBase {

    /** The event rows the list shows (name lines). */
    private static List<String> rows(PageActivity page) {
        RecyclerView list = page.findViewById(R.id.vData);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.lbName);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static View row(PageActivity page, String name) {
        RecyclerView list = page.findViewById(R.id.vData);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.lbName);
            if (label != null && label.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void periodsOpenAndDelete() {
        Date today = DateUtils.addHours(DateUtils.truncateToDay(new Date()), 9);
        insertEvent(201, 1, "Today visit", today, 30);
        insertEvent(202, 10, "Meeting in 8 days", DateUtils.addDays(today, 8), 60);
        PageActivity page = openPage(30001, 0, 0);
        waitFor(() -> rows(page).contains("Today visit"));

        // this week (the start), then the next week, then today only
        assertEquals(rows(page).toString(), 1, rows(page).size());
        page.findViewById(R.id.btnDateNext).performClick();
        waitFor(() -> !rows(page).contains("Today visit"));
        page.findViewById(R.id.btnDateDay).performClick();
        waitFor(() -> rows(page).contains("Today visit"));
        assertEquals(1, rows(page).size());

        // from/to picked in the sidebar (kinds 1 and 2)
        CalendarEventsFragment events = (CalendarEventsFragment) FragmentNavigator.getTopController(page);
        events.onPayloadAdded(sidebar(page), payload(1, DateUtils.addDays(today, -1)));
        events.onPayloadAdded(sidebar(page), payload(2, DateUtils.addDays(today, 9)));
        waitFor(() -> rows(page).size() == 2);
        assertTrue(rows(page).contains("Meeting in 8 days"));

        // open: the event page of its type
        row(page, "Meeting in 8 days").performClick();
        idle();
        ShadowActivity.IntentForResult open = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(30003, open.intent.getIntExtra("PAGE_KEY", 0));
        assertEquals(202, open.intent.getIntExtra("EVENT_ID", 0));

        // delete: asked first, then marked deleted and gone from the list
        pauseBeforeSecondTap();
        row(page, "Today visit").findViewById(R.id.btnDelete).performClick();
        idle();
        answerDialog(true);
        assertEquals(1, count("SELECT State FROM cal_Event WHERE EventId = 201"));
        assertFalse(rows(page).contains("Today visit"));
    }
}
