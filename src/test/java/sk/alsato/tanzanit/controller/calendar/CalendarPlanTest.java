package sk.alsato.tanzanit.controller.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.adapter.ListItemList;
import sk.alsato.tanzanit.controller.MainActivity;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.records.Registration;

@RunWith(RobolectricTestRunner.class)
public class CalendarPlanTest extends CalendarTestBase {

    private static Payload registers(int... ids) {
        ListItemList items = new ListItemList();
        for (int id : ids) {
            Registration r = new Registration();
            r.stage = id;
            r.label = "Register " + id;
            items.add(new ListItem(r, 5013));
        }
        Payload p = new Payload();
        p.type = 1;
        p.value = items;
        return p;
    }

    @Test
    public void pickedRegistersBecomePlannedVisitsAndADuplicateAsksFirst() {
        insertRegister(7, "Lekaren Slnko");
        insertRegister(8, "Lekaren Mesiac");
        MainActivity activity = openCalendar();
        CalendarFragment calendar = calendar(activity);

        // Monday 9:00 (row 2): the sidebar opens with the register picker, two registers come back
        cell(activity, 0, 2).performClick();
        idle();
        calendar.onPayloadAdded(sidebar(activity), registers(7, 8));
        idle();

        assertEquals(2, count("SELECT COUNT(*) FROM cal_Event WHERE TypeId = 1 AND State = 2 AND UserId = 1"));
        assertEquals(1, count("SELECT COUNT(*) FROM cal_Event e JOIN cal_EventRegister r ON r.EventId = e.EventId "
                + "WHERE r.RegisterId = 7 AND e.TimeFrom = ?", ts(monday(9, 0))));
        assertEquals(1, count("SELECT COUNT(*) FROM cal_Event e JOIN cal_EventRegister r ON r.EventId = e.EventId "
                + "WHERE r.RegisterId = 8 AND e.TimeFrom = ?", ts(monday(9, 30))));
        assertEquals(2, shownEvents(activity).size());

        // the same register again at 9:00: nothing is stored before the question is answered
        cell(activity, 0, 2).performClick();
        idle();
        calendar.onPayloadAdded(sidebar(activity), registers(7));
        idle();
        assertTrue(alertShown());
        assertEquals(2, count("SELECT COUNT(*) FROM cal_Event"));
    }
}
