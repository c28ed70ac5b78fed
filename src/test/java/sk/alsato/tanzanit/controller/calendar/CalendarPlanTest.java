package sk.alsato.tanzanit.controller.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.MainActivity;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.util.DateUtils;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;

@RunWith(RobolectricTestRunner.class)
public class CalendarPlanTest extends CalendarTestBase {

    @Test
    public void pickedRegistersBecomePlannedVisitsAndADuplicateAsksFirst() {
        // next week is open; the synced visit of register 100 on its Monday
        moveEvent(700, DateUtils.addDays(monday(9, 0), 7), 60);
        MainActivity activity = openCalendar();
        activity.findViewById(R.id.btnDateNext).performClick();
        waitFor(() -> shownEvents(activity).contains("Návšteva lekárne"));

        // Wednesday 9:00 (row 4): the sidebar opens with the register picker, two registers come back
        plan(activity, 2, 4, "Lekáreň Pri radnici", "Lekáreň Sv. Anny");

        String wednesday = ts(DateUtils.addDays(monday(0, 0), 9)).substring(0, 10) + "%";
        assertEquals(2, count("SELECT COUNT(*) FROM cal_Event WHERE TypeId = 1 AND State = 2 AND UserId = 10 AND TimeFrom LIKE ?", wednesday));
        int visit = count("SELECT e.EventId FROM cal_Event e JOIN cal_EventRegister r ON r.EventId = e.EventId "
                + "WHERE r.RegisterId = 100 AND e.TimeFrom = ?", ts(DateUtils.addDays(monday(9, 0), 9)));
        assertEquals(1, count("SELECT COUNT(*) FROM cal_Event e JOIN cal_EventRegister r ON r.EventId = e.EventId "
                + "WHERE r.RegisterId = 101 AND e.TimeFrom = ?", ts(DateUtils.addDays(monday(9, 30), 9))));
        // the second visit of register 100 shows the days since the first one; the first shows none
        assertEquals("(2) Lekáreň Pri radnici (A)", caption(activity, visit));
        assertEquals("Lekáreň Pri radnici (A)", caption(activity, 700));

        // the same register again at 9:00: nothing is stored before the question is answered
        plan(activity, 2, 4, "Lekáreň Pri radnici");
        assertTrue(alertShown());
        assertEquals(2, count("SELECT COUNT(*) FROM cal_Event WHERE TypeId = 1 AND State = 2 AND TimeFrom LIKE ?", wednesday));
    }

    @Test
    public void aPlannedVisitIsNamedAfterItsRegisterListedAndSaved() {
        MainActivity week = openCalendar();
        week.findViewById(R.id.btnDateNext).performClick();
        waitFor(() -> false == isLoading(week));
        plan(week, 2, 4, "Lekáreň Pri radnici");
        assertEquals("Lekáreň Pri radnici", string("SELECT Name FROM cal_Event WHERE TimeFrom = ?", ts(DateUtils.addDays(monday(9, 0), 9))));

        // the events list of next week: the row reads the visit's name; a tap opens its page, which saves
        week.findViewById(R.id.btnEvents).performClick();
        idle();
        PageActivity list = openStartedPage(week);
        list.findViewById(R.id.btnDateNext).performClick();
        String row = "Lekáreň Pri radnici, Košice";
        waitFor(() -> names(list.findViewById(R.id.vData)).contains(row));
        assertTrue(names(list.findViewById(R.id.vData)).contains(row));
        ((View) findText(list.findViewById(R.id.vData), row).getParent()).performClick();
        idle();
        PageActivity page = openStartedPage(list);
        assertEquals("Lekáreň Pri radnici", ((ViewFieldBox1) page.findViewById(R.id.cal_event_txName)).getText());
        page.findViewById(R.id.cal_event_btnSave).performClick();
        idle();
        answerDialog(true);
        assertTrue(page.isFinishing());
    }

    @Test
    public void theDaysLastHalfHourTakesAPlannedVisit() {
        MainActivity week = openCalendar();
        week.findViewById(R.id.btnDateNext).performClick();
        waitFor(() -> false == isLoading(week));
        // the day ends at 19:00: row 23 is 18:30-19:00, and a second register would run past the end
        plan(week, 2, 23, "Lekáreň Pri radnici", "Lekáreň Sv. Anny");
        assertEquals("Lekáreň Pri radnici", string("SELECT Name FROM cal_Event WHERE TimeFrom = ?", ts(DateUtils.addDays(monday(18, 30), 9))));
        assertEquals(0, count("SELECT COUNT(*) FROM cal_Event WHERE TimeFrom = ?", ts(DateUtils.addDays(monday(19, 0), 9))));
    }
}
