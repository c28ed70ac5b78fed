/*
 * Runs the five-day week on synced events: which events each week shows and the captions of their
 * boxes, moving between weeks with the next, previous and current-week buttons and with a date
 * sent from the sidebar picker, and a tap on a visit box starting the call screen for result.
 * Events are moved relative to this week's Monday first, so the expected weeks hold whatever today
 * is.
 */
package sk.alsato.tanzanit.controller.calendar;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.MainActivity;
import sk.alsato.tanzanit.controller.call.CallGeneralActivity;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.util.DateUtils;

@RunWith(RobolectricTestRunner.class)
public class CalendarWeekTest extends CalendarTestBase {

    @Test
    public void weekShowsItsEventsUnderTheirRegisterOrPersonAndMoves() {
        // the synced visit of register 100 on Monday, the call with person 200 a week later, the others deleted
        moveEvent(700, monday(9, 0), 60);
        // Event 701 goes to next Monday, so it only appears after one step forward.
        moveEvent(701, DateUtils.addDays(monday(10, 0), 7), 30);
        moveEvent(702, monday(11, 0), 60);
        // Event 702 is moved onto this Monday and then given State 1, and the week must still show
        // only event 700.
        db().execSQL("UPDATE cal_Event SET State = 1 WHERE EventId IN (702, 703)");
        MainActivity activity = openCalendar();

        assertEquals(Collections.singletonList("Návšteva lekárne"), shownEvents(activity));
        // the box carries the register's name and its target value, with no day count before the first visit
        assertEquals("Lekáreň Pri radnici (A)", caption(activity, 700));

        activity.findViewById(R.id.btnDateNext).performClick();
        waitFor(() -> shownEvents(activity).contains("Návšteva lekára"));
        assertEquals(Collections.singletonList("Návšteva lekára"), shownEvents(activity));
        assertEquals("Mária Horváthová (A)", caption(activity, 701));

        activity.findViewById(R.id.btnDatePrev).performClick();
        waitFor(() -> shownEvents(activity).contains("Návšteva lekárne"));
        assertEquals(Collections.singletonList("Návšteva lekárne"), shownEvents(activity));

        activity.findViewById(R.id.btnDateNext).performClick();
        waitFor(() -> shownEvents(activity).contains("Návšteva lekára"));
        // The week button returns to the week containing today from any other week.
        activity.findViewById(R.id.btnDateWeek).performClick();
        waitFor(() -> shownEvents(activity).contains("Návšteva lekárne"));
        assertEquals(Collections.singletonList("Návšteva lekárne"), shownEvents(activity));

        // the date picker of the sidebar (kind 2) moves to the week of the picked day
        activity.findViewById(R.id.btnDate).performClick();
        idle();
        Payload picked = new Payload();
        picked.type = 2;
        // Monday plus 9 days at noon is next week's Wednesday, so the week moves forward one and
        // shows event 701.
        picked.value = DateUtils.addDays(monday(12, 0), 9);
        // The payload goes straight to the calendar as if the sidebar had sent it.
        calendar(activity).onPayloadAdded(sidebar(activity), picked);
        waitFor(() -> shownEvents(activity).contains("Návšteva lekára"));
        assertEquals(Arrays.asList("Návšteva lekára"), shownEvents(activity));
    }

    @Test
    public void aTapOnAPlannedVisitOpensItsCall() {
        // today's synced visit; on a weekend the five-day week shows it on Monday
        if (DateUtils.getDayOfWeek(new Date(), true) > 5) {
            // On other days, event 700 keeps the time the synced data gives it.
            moveEvent(700, monday(9, 0), 60);
        }
        MainActivity activity = openCalendar();
        View view = eventView(activity.findViewById(R.id.calendar_vWeekDays), 700);
        long t = SystemClock.uptimeMillis();
        // Down and up share one down time, fall 50 ms apart and land on the same point, so the box
        // receives a tap and not a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();

        // The call screen must be started for result; a plain start would leave no entry here.
        ShadowActivity.IntentForResult call = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CallGeneralActivity.class.getName(), call.intent.getComponent().getClassName());
        assertEquals(700, call.intent.getIntExtra("PRM_EVENT_ID", 0));
        // The extra and the request code are what the calendar gets back when the call screen
        // ends.
        assertEquals(30006, call.requestCode);
    }
}
