/*
 * End-to-end Robolectric tests of the calendar event page, driven by the same taps a user makes:
 * sidebar picks, dialogs, and the save and delete buttons. Results are checked directly in the
 * cal_Event tables through the inherited query helpers. One test creates a meeting with linked
 * registers, a coworker and a typed person, then finds it in the week, edits it and deletes it.
 * The others edit a synced visit, check how a picked person is shown, and open a planned visit by
 * double tap to fill its address from its register.
 */
package sk.alsato.tanzanit.controller.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.controller.MainActivity;
import sk.alsato.tanzanit.util.DateUtils;
import sk.alsato.tanzanit.view.common.ViewBox1;
import sk.alsato.tanzanit.view.common.ViewButtonBox1;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;
import sk.alsato.tanzanit.view.common.ViewFieldBox2;
import sk.alsato.tanzanit.view.common.ViewListBox1;

@RunWith(RobolectricTestRunner.class)
public class CalEventPageTest extends CalendarTestBase {

    /**
     * Shared by the city, zip and country fields. It opens the field's select list, idles so the
     * list is shown, then picks the row whose text is value.
     */
    private static void pickField(PageActivity page, int field, String value) {
        pauseBeforeSecondTap();
        page.findViewById(field).findViewById(R.id.view_field_box2_select).performClick();
        idle();
        pickRow(page, value);
    }

    @Test
    public void meetingIsCreatedWithItsLinksShownInTheWeekEditedAndDeleted() {
        // from is Monday 10:00 of next week. It is given as payload kind 2, with from plus 60
        // minutes as kind 3, and the stored TimeFrom is later checked against from.
        Date from = DateUtils.addDays(monday(10, 0), 7);
        // the calendar's Add: the event type picked in the sidebar opens its page
        MainActivity week = openCalendar();
        week.findViewById(R.id.btnAdd).performClick();
        idle();
        pickRow(week, "Porada");
        PageActivity page = openStartedPage(week);
        CalEventFragment event = (CalEventFragment) FragmentNavigator.getTopController(page);
        // The times are handed to the fragment by calling onPayloadAdded directly, with null as
        // its first argument, instead of picking them in a sidebar.
        event.onPayloadAdded(null, payload(2, from));
        event.onPayloadAdded(null, payload(3, DateUtils.addMinutes(from, 60)));
        // two synced registers and a coworker picked in the sidebar
        ((ViewListBox1) page.findViewById(R.id.cal_event_boxRegisters)).firstButton.performClick();
        idle();
        // These two registers are expected later as RegisterId 100 and 101 in cal_EventRegister.
        pickRegisters(page, "Lekáreň Pri radnici", "Lekáreň Sv. Anny");
        pauseBeforeSecondTap();
        ((ViewListBox1) page.findViewById(R.id.cal_event_boxUsers)).firstButton.performClick();
        idle();
        // This coworker is expected later as UserId 11 in cal_EventUser.
        pickRow(page, "Kráľ Peter");
        // a person typed in the person dialog
        tapText(page, page.getString(R.string.AddNew));
        // "Add new" opens PersonFragment as a dialog. Its fields are found through the dialog's
        // own view, not through the page.
        PersonFragment person = (PersonFragment) topDialog(page);
        ((ViewFieldBox1) person.getView().findViewById(R.id.cal_person_txFirstName)).setText("Jana");
        ((ViewFieldBox1) person.getView().findViewById(R.id.cal_person_txLastName)).setText("Malá");
        ((ViewButtonBox1) person.getView().findViewById(R.id.cal_person_btnTitleBefore)).button.performClick();
        idle();
        pickRow(page, "MUDr.");
        pauseBeforeSecondTap();
        ((ViewButtonBox1) person.getView().findViewById(R.id.cal_person_btnType)).button.performClick();
        idle();
        pickRow(page, "Lekár");
        ((ViewBox1) person.getView().findViewById(R.id.cal_person_boxPerson)).secondButton.performClick();
        idle();
        // the street typed, city, zip and country picked from their code lists
        ((ViewFieldBox1) page.findViewById(R.id.cal_event_txStreet)).setText("Hlavná");
        pickField(page, R.id.cal_event_txCity, "Košice");
        pickField(page, R.id.cal_event_txZip, "040 01");
        pickField(page, R.id.cal_event_txCountry, "Slovensko");
        ((ViewFieldBox2) page.findViewById(R.id.cal_event_txNote)).setText("Vzorky");
        ((ViewFieldBox1) page.findViewById(R.id.cal_event_txName)).setText("Porada tímu");
        pauseBeforeSecondTap();
        page.findViewById(R.id.cal_event_btnSave).performClick();
        idle();
        // Saving first asks for confirmation. Accepting it is what finishes the page with
        // RESULT_OK.
        answerDialog(true);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // count returns the first column of the first row, so here it reads the new EventId, or 0
        // if nothing matched. TypeId 10 is the same type later passed to openPage for this event.
        int id = count("SELECT EventId FROM cal_Event WHERE TypeId = 10 AND Name = 'Porada tímu' AND Note = 'Vzorky' "
                + "AND Street = 'Hlavná' AND City = 'Košice' AND Zip = '040 01' AND Country = 'Slovensko' AND TimeFrom = ?", ts(from));
        assertTrue(id != 0);
        assertEquals(2, count("SELECT COUNT(*) FROM cal_EventRegister WHERE EventId = ? AND RegisterId IN (100, 101)", id));
        assertEquals(1, count("SELECT COUNT(*) FROM cal_EventPerson WHERE EventId = ? AND LastName = 'Malá' AND TitleBeforeId = 1 AND TypeId = 1", id));
        assertEquals(1, count("SELECT COUNT(*) FROM cal_EventUser WHERE EventId = ? AND UserId = 11", id));

        // the week of the meeting shows it
        MainActivity next = openCalendar();
        // The meeting falls in next week, so the week is stepped forward once. waitFor then polls
        // until the load shows it.
        next.findViewById(R.id.btnDateNext).performClick();
        waitFor(() -> shownEvents(next).contains("Porada tímu"));
        assertTrue(shownEvents(next).contains("Porada tímu"));

        // edit: the page shows the stored event and saves the change with its links
        PageActivity edit = openPage(30003, id, 10);
        ViewFieldBox1 editName = edit.findViewById(R.id.cal_event_txName);
        assertEquals("Porada tímu", editName.getText());
        editName.setText("Porada tímu 2");
        edit.findViewById(R.id.cal_event_btnSave).performClick();
        idle();
        answerDialog(true);
        assertEquals("Porada tímu 2", string("SELECT Name FROM cal_Event WHERE EventId = ?", id));
        // Two register links remain after the edit, so saving a change keeps the event's links.
        assertEquals(2, count("SELECT COUNT(*) FROM cal_EventRegister WHERE EventId = ?", id));

        // delete: asked first, then the event is marked deleted and the page closes
        PageActivity delete = openPage(30003, id, 10);
        delete.findViewById(R.id.cal_event_btnDelete).performClick();
        idle();
        answerDialog(true);
        // After deletion the row stays in cal_Event with State 1 instead of being removed.
        assertEquals(1, count("SELECT State FROM cal_Event WHERE EventId = ?", id));
        assertEquals(Activity.RESULT_OK, shadowOf(delete).getResultCode());
    }

    @Test
    public void aSyncedVisitIsEditedAndSaved() {
        // Event 700 of type 1 is a synced visit from the prepared data, and only its name is
        // changed.
        PageActivity page = openPage(30003, 700, 1);
        ((ViewFieldBox1) page.findViewById(R.id.cal_event_txName)).setText("Návšteva lekárne 2");
        page.findViewById(R.id.cal_event_btnSave).performClick();
        idle();
        answerDialog(true);
        assertEquals("Návšteva lekárne 2", string("SELECT Name FROM cal_Event WHERE EventId = 700"));
    }

    @Test
    public void aPickedPersonIsShownWithItsName() {
        PageActivity page = openPage(30003, 702, 10);
        ((ViewListBox1) page.findViewById(R.id.cal_event_boxPersons)).firstButton.performClick();
        idle();
        pickRow(page, "Horváthová Mária");
        // The first row of the persons box must begin with first name then surname, "Mária
        // Horváthová, ", unlike the surname-first text of the row picked.
        TextView row = ((ViewListBox1) page.findViewById(R.id.cal_event_boxPersons)).dataContainer.getChildAt(0).findViewById(R.id.item_person_lbName);
        assertTrue(row.getText().toString(), row.getText().toString().startsWith("Mária Horváthová, "));
    }

    @Test
    public void aDoubleTappedVisitTakesItsRegistersAddress() {
        // the synced planned visit of register 101, next Monday
        moveEvent(703, DateUtils.addDays(monday(9, 0), 7), 30);
        MainActivity week = openCalendar();
        week.findViewById(R.id.btnDateNext).performClick();
        waitFor(() -> shownEvents(week).contains("Plánovaná návšteva"));
        View box = eventView(week.findViewById(R.id.calendar_vWeekDays), 703);
        // Two down/up pairs at the same point, 100 ms apart, each up 50 ms after its down and all
        // sharing downTime t, form the double tap.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 2; i++) {
            box.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_DOWN, 5, 5, 0));
            box.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100 + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        }
        idle();
        PageActivity page = openStartedPage(week);
        // A double tap opens page key 30002, not the 30003 that openPage uses for existing events.
        assertEquals(30002, page.getIntent().getIntExtra("PAGE_KEY", 0));

        // Address: the register's addresses in the sidebar
        pauseBeforeSecondTap();
        ((ViewBox1) page.findViewById(R.id.cal_event_boxEvent)).button.performClick();
        idle();
        pickRow(page, "Lekáreň Sv. Anny");
        pauseBeforeSecondTap();
        page.findViewById(R.id.cal_event_btnSave).performClick();
        idle();
        answerDialog(true);
        assertEquals("Mlynská/Košice", string("SELECT Street || '/' || City FROM cal_Event WHERE EventId = 703"));
    }
}
