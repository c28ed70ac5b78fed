package sk.alsato.tanzanit.controller.calendar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.MainActivity;
import sk.alsato.tanzanit.util.DateUtils;

@RunWith(RobolectricTestRunner.class)
public class CalendarDayActionsTest extends CalendarTestBase {

    @Test
    public void daysAreClosedMovedAndCleared() {
        // the last closed day is last Friday, so this whole week is open
        db().execSQL("UPDATE cal_User SET LastCloseDate = ? WHERE UserId = 10", new Object[] { ts(DateUtils.addDays(monday(0, 0), -3)) + ":00" });
        // synced: the planned visit on Monday, a visit on Tuesday, the meeting on Wednesday; a visit planned there
        moveEvent(703, monday(9, 0), 30);
        moveEvent(700, DateUtils.addDays(monday(10, 0), 1), 30);
        moveEvent(702, DateUtils.addDays(monday(14, 0), 2), 60);
        MainActivity activity = openCalendar();
        plan(activity, 2, 4, "Lekáreň Sv. Anny");

        // close Monday: its planned visit becomes done and the closing date is stored
        dayHeader(activity, 0).performClick();
        idle();
        tapText(activity, activity.getString(R.string.Calendar_CloseEvents));
        answerDialog(true);
        assertEquals(3, count("SELECT State FROM cal_Event WHERE EventId = 703"));
        assertEquals(ts(monday(0, 0)).substring(0, 10), string("SELECT substr(LastCloseDate, 1, 10) FROM cal_User WHERE UserId = 10"));

        // move Tuesday's events to Thursday, keeping their times
        dayHeader(activity, 1).performClick();
        idle();
        tapText(activity, activity.getString(R.string.Calendar_RemoveEvents));
        RemoveDayFragment move = (RemoveDayFragment) topDialog(activity);
        move.onPayloadAdded(sidebar(activity), payload(1, DateUtils.addDays(monday(0, 0), 3)));
        tapText(activity, activity.getString(R.string.Remove));
        waitFor(() -> !isLoading(activity));
        assertEquals(ts(DateUtils.addDays(monday(10, 0), 3)), string("SELECT TimeFrom FROM cal_Event WHERE EventId = 700"));

        // delete Wednesday's planned visits; the meeting stays
        dayHeader(activity, 2).performClick();
        idle();
        tapText(activity, activity.getString(R.string.Calendar_DeleteEvents));
        answerDialog(true);
        assertEquals(1, count("SELECT State FROM cal_Event WHERE TypeId = 1 AND TimeFrom LIKE ?", ts(DateUtils.addDays(monday(9, 0), 2)) + "%"));
        assertEquals("the meeting stays planned", 2, count("SELECT State FROM cal_Event WHERE EventId = 702"));
    }
}
