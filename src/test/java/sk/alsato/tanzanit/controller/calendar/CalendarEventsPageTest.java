package sk.alsato.tanzanit.controller.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.MainActivity;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.util.DateUtils;
import sk.alsato.tanzanit.view.common.ViewFieldBox2;

@RunWith(RobolectricTestRunner.class)
public class CalendarEventsPageTest extends CalendarTestBase {

    /** The event rows the list shows (name lines). */
    private static List<String> rows(PageActivity page) {
        return names(page.findViewById(R.id.vData));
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

    /** The synced visit of person 200 tomorrow, as its row reads. */
    private static final String VISIT_701 = "Návšteva lekára, Mária Horváthová";

    /** The events list opened from the week, with this week's rows loaded. */
    private static PageActivity fromTheWeek() {
        MainActivity week = openCalendar();
        week.findViewById(R.id.btnEvents).performClick();
        idle();
        PageActivity page = openStartedPage(week);
        waitFor(() -> rows(page).contains("Návšteva lekárne"));
        return page;
    }

    /** The events list opened from the week, on the day view of tomorrow. */
    private static PageActivity tomorrow() {
        PageActivity page = fromTheWeek();
        page.findViewById(R.id.btnDateDay).performClick();
        waitFor(() -> rows(page).equals(Collections.singletonList("Návšteva lekárne")));
        page.findViewById(R.id.btnDateNext).performClick();
        waitFor(() -> rows(page).contains("Plánovaná návšteva"));
        return page;
    }

    @Test
    public void theSyncedVisitOfTomorrowIsSavedWithANote() {
        PageActivity list = tomorrow();
        row(list, VISIT_701).performClick();
        idle();
        PageActivity page = openStartedPage(list);
        ((ViewFieldBox2) page.findViewById(R.id.cal_event_txNote)).setText("Vzorky");
        page.findViewById(R.id.cal_event_btnSave).performClick();
        idle();
        answerDialog(true);
        assertTrue(page.isFinishing());
        assertEquals("Vzorky", string("SELECT Note FROM cal_Event WHERE EventId = 701"));
    }

    @Test
    public void aMeetingOverDaysIsListedOnItsFirstDay() {
        // the meeting (702) from today 14:00 until the day after tomorrow
        Date today = DateUtils.truncateToDay(new Date());
        moveEvent(702, DateUtils.addMinutes(today, 14 * 60), 2 * 24 * 60);
        PageActivity page = fromTheWeek();
        CalendarEventsFragment events = (CalendarEventsFragment) FragmentNavigator.getTopController(page);
        events.onPayloadAdded(sidebar(page), payload(1, today));
        events.onPayloadAdded(sidebar(page), payload(2, DateUtils.addDays(today, 2)));
        waitFor(() -> rows(page).size() == 4);
        assertEquals(Arrays.asList("Návšteva lekárne", "Porada", "Plánovaná návšteva", VISIT_701), rows(page));
    }

    @Test
    public void aReloadLeavesTheShownListAloneUntilItsLoadEnds() {
        PageActivity page = fromTheWeek();
        RecyclerView list = page.findViewById(R.id.vData);
        // the load's background part is held here and run before its end on the UI thread
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        page.findViewById(R.id.btnDateDay).performClick();
        idle();
        loads.forEach(Runnable::run);
        assertEquals(0, list.getAdapter().getItemCount());
        idle();
        assertEquals(Collections.singletonList("Návšteva lekárne"), rows(page));
    }

    @Test
    public void periodsStepByTheirLengthOpenDeleteAndBackToTheWeek() {
        // synced: a visit today (700), a planned visit and a person's visit tomorrow (703, 701), a meeting the day after (702)
        PageActivity page = fromTheWeek();

        // a day steps by days
        page.findViewById(R.id.btnDateDay).performClick();
        waitFor(() -> rows(page).equals(Collections.singletonList("Návšteva lekárne")));
        assertEquals(Collections.singletonList("Návšteva lekárne"), rows(page));
        page.findViewById(R.id.btnDateNext).performClick();
        waitFor(() -> rows(page).contains(VISIT_701));
        assertEquals(Arrays.asList("Plánovaná návšteva", VISIT_701), rows(page));
        page.findViewById(R.id.btnDatePrev).performClick();
        waitFor(() -> rows(page).contains("Návšteva lekárne"));
        assertEquals(Collections.singletonList("Návšteva lekárne"), rows(page));

        // from/to picked in the sidebar (kinds 1 and 2): two days step by two days
        Date today = DateUtils.truncateToDay(new Date());
        CalendarEventsFragment events = (CalendarEventsFragment) FragmentNavigator.getTopController(page);
        events.onPayloadAdded(sidebar(page), payload(1, DateUtils.addDays(today, -1)));
        events.onPayloadAdded(sidebar(page), payload(2, today));
        waitFor(() -> rows(page).size() == 1);
        page.findViewById(R.id.btnDateNext).performClick();
        waitFor(() -> rows(page).size() == 3);
        assertEquals(Arrays.asList("Plánovaná návšteva", VISIT_701, "Porada"), rows(page));

        // open: the event page of its type
        row(page, "Porada").performClick();
        idle();
        ShadowActivity.IntentForResult open = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(30003, open.intent.getIntExtra("PAGE_KEY", 0));
        assertEquals(702, open.intent.getIntExtra("EVENT_ID", 0));

        // delete: asked first, then marked deleted and gone from the list
        pauseBeforeSecondTap();
        row(page, "Plánovaná návšteva").findViewById(R.id.btnDelete).performClick();
        idle();
        answerDialog(true);
        assertEquals(1, count("SELECT State FROM cal_Event WHERE EventId = 703"));
        assertFalse(rows(page).contains("Plánovaná návšteva"));

        // Calendar: back to the week, which reloads because an event changed
        pauseBeforeSecondTap();
        page.findViewById(R.id.btnCalendar).performClick();
        idle();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }
}
