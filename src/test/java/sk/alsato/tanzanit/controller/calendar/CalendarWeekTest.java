package sk.alsato.tanzanit.controller.calendar;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.MainActivity;
import sk.alsato.tanzanit.controller.call.CallGeneralActivity;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.ui.calendar.CalendarEventView;
import sk.alsato.tanzanit.util.DateUtils;

@RunWith(RobolectricTestRunner.class)
public class CalendarWeekTest extends CalendarTestBase {

    @Test
    public void weekShowsItsEventsAndMoves() {
        insertEvent(101, 1, "Lekaren Slnko", monday(9, 0), 30);
        insertEvent(102, 1, "Next week", DateUtils.addDays(monday(10, 0), 7), 30);
        insertEvent(103, 1, "Deleted", monday(11, 0), 30);
        db().execSQL("UPDATE cal_Event SET State = 1 WHERE EventId = 103");
        MainActivity activity = openCalendar();

        assertEquals(Collections.singletonList("Lekaren Slnko"), shownEvents(activity));

        activity.findViewById(R.id.btnDateNext).performClick();
        waitFor(() -> shownEvents(activity).contains("Next week"));
        assertEquals(Collections.singletonList("Next week"), shownEvents(activity));

        activity.findViewById(R.id.btnDatePrev).performClick();
        waitFor(() -> shownEvents(activity).contains("Lekaren Slnko"));
        assertEquals(Collections.singletonList("Lekaren Slnko"), shownEvents(activity));

        activity.findViewById(R.id.btnDateNext).performClick();
        waitFor(() -> shownEvents(activity).contains("Next week"));
        activity.findViewById(R.id.btnDateWeek).performClick();
        waitFor(() -> shownEvents(activity).contains("Lekaren Slnko"));
        assertEquals(Collections.singletonList("Lekaren Slnko"), shownEvents(activity));

        // the date picker of the sidebar (kind 2) moves to the week of the picked day
        activity.findViewById(R.id.btnDate).performClick();
        idle();
        Payload picked = new Payload();
        picked.type = 2;
        picked.value = DateUtils.addDays(monday(12, 0), 9);
        calendar(activity).onPayloadAdded(sidebar(activity), picked);
        waitFor(() -> shownEvents(activity).contains("Next week"));
        assertEquals(Arrays.asList("Next week"), shownEvents(activity));
    }
    @Test
    public void aTapOnAPlannedVisitOpensItsCall() {
        insertEvent(101, 1, "Lekaren Slnko", monday(9, 0), 30);
        MainActivity activity = openCalendar();
        View view = findEventView(activity.findViewById(R.id.calendar_vWeekDays));
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();

        ShadowActivity.IntentForResult call = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CallGeneralActivity.class.getName(), call.intent.getComponent().getClassName());
        assertEquals(101, call.intent.getIntExtra("PRM_EVENT_ID", 0));
        assertEquals(30006, call.requestCode);
    }

    private static View findEventView(View view) {
        if (view instanceof CalendarEventView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findEventView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
