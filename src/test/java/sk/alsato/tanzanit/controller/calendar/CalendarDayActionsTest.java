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
        insertEvent(401, 1, "Monday visit", monday(9, 0), 30);
        insertEvent(402, 1, "Tuesday visit", DateUtils.addDays(monday(10, 0), 1), 30);
        insertEvent(403, 1, "Wednesday visit", DateUtils.addDays(monday(11, 0), 2), 30);
        insertEvent(404, 10, "Wednesday meeting", DateUtils.addDays(monday(14, 0), 2), 60);
        MainActivity activity = openCalendar();

        // close Monday: its planned events become done and the closing date is stored
        dayHeader(activity, 0).performClick();
        idle();
        tapText(activity, activity.getString(R.string.Calendar_CloseEvents));
        answerDialog(true);
        assertEquals(3, count("SELECT State FROM cal_Event WHERE EventId = 401"));
        assertEquals(ts(monday(0, 0)).substring(0, 10), string("SELECT substr(LastCloseDate, 1, 10) FROM cal_User WHERE UserId = 1"));

        // move Tuesday's events to Thursday, keeping their times
        dayHeader(activity, 1).performClick();
        idle();
        tapText(activity, activity.getString(R.string.Calendar_RemoveEvents));
        RemoveDayFragment move = (RemoveDayFragment) topDialog(activity);
        move.onPayloadAdded(sidebar(activity), payload(1, DateUtils.addDays(monday(0, 0), 3)));
        tapText(activity, activity.getString(R.string.Remove));
        waitFor(() -> !isLoading(activity));
        assertEquals(ts(DateUtils.addDays(monday(10, 0), 3)), string("SELECT TimeFrom FROM cal_Event WHERE EventId = 402"));

        // delete Wednesday's planned visits; the meeting stays
        dayHeader(activity, 2).performClick();
        idle();
        tapText(activity, activity.getString(R.string.Calendar_DeleteEvents));
        answerDialog(true);
        assertEquals(1, count("SELECT State FROM cal_Event WHERE EventId = 403"));
        assertEquals(2, count("SELECT State FROM cal_Event WHERE EventId = 404"));
    }
}
