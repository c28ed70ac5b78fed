package sk.alsato.tanzanit.controller.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.adapter.ListItemList;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.controller.MainActivity;
import sk.alsato.tanzanit.util.DateUtils;
import sk.alsato.tanzanit.view.common.ViewBox1;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;
import sk.alsato.tanzanit.view.common.ViewFieldBox2;

@RunWith(RobolectricTestRunner.class)
public class CalEventPageTest extends CalendarTestBase {

    private static Classifier pick(int id, String name) {
        Classifier c = new Classifier();
        c.id = id;
        c.name = name;
        return c;
    }

    @Test
    public void meetingIsCreatedWithItsLinksShownInTheWeekEditedAndDeleted() {
        Date from = DateUtils.addDays(monday(10, 0), 7);
        PageActivity page = openPage(30003, 0, 10);
        CalEventFragment event = (CalEventFragment) FragmentNavigator.getTopController(page);
        event.onPayloadAdded(null, payload(2, from));
        event.onPayloadAdded(null, payload(3, DateUtils.addMinutes(from, 60)));
        // two synced registers and a coworker from the pickers
        event.onPayloadAdded(null, registers(8, 100, 101));
        ListItemList users = new ListItemList();
        users.add(new ListItem(pick(11, "Peter Kráľ")));
        event.onPayloadAdded(null, payload(10, users));
        // a person typed in the person dialog
        tapText(page, page.getString(R.string.AddNew));
        PersonFragment person = (PersonFragment) topDialog(page);
        ((ViewFieldBox1) person.getView().findViewById(R.id.cal_person_txFirstName)).setText("Jana");
        ((ViewFieldBox1) person.getView().findViewById(R.id.cal_person_txLastName)).setText("Malá");
        person.onPayloadAdded(null, payload(3, pick(1, "Lekár")));
        ((ViewBox1) person.getView().findViewById(R.id.cal_person_boxPerson)).secondButton.performClick();
        idle();
        event.onPayloadAdded(null, payload(4, pick(1, "Košice")));
        event.onPayloadAdded(null, payload(5, pick(1, "040 01")));
        event.onPayloadAdded(null, payload(6, pick(1, "Slovensko")));
        ((ViewFieldBox2) page.findViewById(R.id.cal_event_txNote)).setText("Vzorky");
        ((ViewFieldBox1) page.findViewById(R.id.cal_event_txName)).setText("Porada tímu");
        pauseBeforeSecondTap();
        page.findViewById(R.id.cal_event_btnSave).performClick();
        idle();
        answerDialog(true);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        int id = count("SELECT EventId FROM cal_Event WHERE TypeId = 10 AND Name = 'Porada tímu' AND Note = 'Vzorky' "
                + "AND City = 'Košice' AND Zip = '040 01' AND Country = 'Slovensko' AND TimeFrom = ?", ts(from));
        assertTrue(id != 0);
        assertEquals(2, count("SELECT COUNT(*) FROM cal_EventRegister WHERE EventId = ? AND RegisterId IN (100, 101)", id));
        assertEquals(1, count("SELECT COUNT(*) FROM cal_EventPerson WHERE EventId = ? AND LastName = 'Malá' AND TypeId = 1", id));
        assertEquals(1, count("SELECT COUNT(*) FROM cal_EventUser WHERE EventId = ? AND UserId = 11", id));

        // the week of the meeting shows it
        MainActivity week = openCalendar();
        week.findViewById(R.id.btnDateNext).performClick();
        waitFor(() -> shownEvents(week).contains("Porada tímu"));
        assertTrue(shownEvents(week).contains("Porada tímu"));

        // edit: the page shows the stored event and saves the change with its links
        PageActivity edit = openPage(30003, id, 10);
        ViewFieldBox1 editName = edit.findViewById(R.id.cal_event_txName);
        assertEquals("Porada tímu", editName.getText());
        editName.setText("Porada tímu 2");
        edit.findViewById(R.id.cal_event_btnSave).performClick();
        idle();
        answerDialog(true);
        assertEquals("Porada tímu 2", string("SELECT Name FROM cal_Event WHERE EventId = ?", id));
        assertEquals(2, count("SELECT COUNT(*) FROM cal_EventRegister WHERE EventId = ?", id));

        // delete: asked first, then the event is marked deleted and the page closes
        PageActivity delete = openPage(30003, id, 10);
        delete.findViewById(R.id.cal_event_btnDelete).performClick();
        idle();
        answerDialog(true);
        assertEquals(1, count("SELECT State FROM cal_Event WHERE EventId = ?", id));
        assertEquals(Activity.RESULT_OK, shadowOf(delete).getResultCode());
    }
}
