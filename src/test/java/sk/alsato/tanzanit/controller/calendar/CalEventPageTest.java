package sk.alsato.tanzanit.controller.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import sk.alsato.tanzanit.records.Document;
import sk.alsato.tanzanit.records.Person;
import sk.alsato.tanzanit.records.Registration;
import sk.alsato.tanzanit.util.DateUtils;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;
import sk.alsato.tanzanit.view.common.ViewFieldBox2;

@RunWith(RobolectricTestRunner.class)
public class CalEventPageTest extends CalendarTestBase {

    @Test
    public void meetingIsCreatedWithItsLinksEditedAndDeletedAndANameIsRequired() {
        insertRegister(7, "Lekaren Slnko");
        db().execSQL("INSERT INTO reg_Person (PersonId, FirstName, LastName) VALUES (5, 'Eva', 'Mala')");
        Date from = DateUtils.addDays(monday(10, 0), 7);
        PageActivity page = openPage(30003, 0, 10);
        CalEventFragment event = (CalEventFragment) FragmentNavigator.getTopController(page);
        event.onPayloadAdded(null, payload(2, from));
        event.onPayloadAdded(null, payload(3, DateUtils.addMinutes(from, 60)));
        Registration register = new Registration();
        register.stage = 7;
        register.label = "Lekaren Slnko";
        register.contract = new Document();
        register.contract.city = "Nitra";
        event.onPayloadAdded(null, payload(8, register));
        Person person = new Person();
        person.personId = 5;
        person.firstName = "Eva";
        person.lastName = "Mala";
        person.document = new Document();
        event.onPayloadAdded(null, payload(9, person));
        ((ViewFieldBox2) page.findViewById(R.id.cal_event_txNote)).setText("Bring samples");

        ViewFieldBox1 name = page.findViewById(R.id.cal_event_txName);
        name.setText(" ");
        page.findViewById(R.id.cal_event_btnSave).performClick();
        idle();
        assertEquals(0, count("SELECT COUNT(*) FROM cal_Event"));
        assertFalse(page.isFinishing());

        name.setText("Team meeting");
        pauseBeforeSecondTap();
        page.findViewById(R.id.cal_event_btnSave).performClick();
        idle();
        answerDialog(true);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        int id = count("SELECT EventId FROM cal_Event WHERE TypeId = 10 AND Name = 'Team meeting' AND Note = 'Bring samples' AND TimeFrom = ?", ts(from));
        assertTrue(id != 0);
        assertEquals(1, count("SELECT COUNT(*) FROM cal_EventRegister WHERE EventId = ? AND RegisterId = 7", id));
        assertEquals(1, count("SELECT COUNT(*) FROM cal_EventPerson WHERE EventId = ? AND PersonId = 5", id));

        // edit: the page shows the stored event and saves the change with its links
        PageActivity edit = openPage(30003, id, 10);
        ViewFieldBox1 editName = edit.findViewById(R.id.cal_event_txName);
        assertEquals("Team meeting", editName.getText());
        editName.setText("Team meeting 2");
        edit.findViewById(R.id.cal_event_btnSave).performClick();
        idle();
        answerDialog(true);
        assertEquals("Team meeting 2", string("SELECT Name FROM cal_Event WHERE EventId = ?", id));
        assertEquals(1, count("SELECT COUNT(*) FROM cal_EventRegister WHERE EventId = ?", id));

        // delete: asked first, then the event is marked deleted and the page closes
        PageActivity delete = openPage(30003, id, 10);
        delete.findViewById(R.id.cal_event_btnDelete).performClick();
        idle();
        answerDialog(true);
        assertEquals(1, count("SELECT State FROM cal_Event WHERE EventId = ?", id));
        assertEquals(Activity.RESULT_OK, shadowOf(delete).getResultCode());
    }
}
