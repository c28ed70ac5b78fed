package sk.alsato.tanzanit.controller.calendar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.alsato.tanzanit.model.calendar.CalendarEvent;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.util.DateUtils;

@RunWith(RobolectricTestRunner.class)
public class CalendarRulesTest extends CalendarTestBase {

    /** A call may be opened up to today, and after a closed day only within the next working days. */
    @Test
    public void callsAreAllowedUpToTodayAndWithinTheWorkingDaysAfterTheClosedDay() {
        Date friday = DateUtils.addDays(monday(9, 0), -10);
        Date nextMonday = DateUtils.addDays(friday, 3);
        Date nextTuesday = DateUtils.addDays(friday, 4);

        assertTrue(CalendarEvent.isAllowed(new Date(), null, 0));
        assertFalse(CalendarEvent.isAllowed(DateUtils.addDays(new Date(), 1), null, 0));
        // one working day after Friday is Monday; the weekend does not count
        assertTrue(CalendarEvent.isAllowed(nextMonday, friday, 1));
        assertFalse(CalendarEvent.isAllowed(nextTuesday, friday, 1));

        db().execSQL("DELETE FROM usr_RoleModul WHERE ModulId = 2");
        AppPrefs.reloadModules();
        assertFalse(CalendarEvent.isAllowed(new Date(), null, 0));
    }
}
