package sk.alsato.tanzanit.controller.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import sk.alsato.tanzanit.FragmentNavigator;

/** A call opened on a calendar event (request 30006), as the calendar starts it. */
public class CallGeneralActivityTest extends CallTestBase {

    @Test
    public void callOnAnEventRunsItsClockAndIsSavedForUploadWhenLeft() {
        db().execSQL("INSERT INTO cal_Event (EventId, Name, TypeId, UserId, State, TimeFrom, TimeTo) VALUES (6, 'Training', 10, 1, 0, '2026-01-05T10:00', '2026-01-05T11:00')");
        db().execSQL("INSERT INTO cal_EventRegister (EventId, RegisterId) VALUES (6, 7)");
        ActivityController<CallGeneralActivity> controller = open();
        CallGeneralActivity activity = controller.get();
        assertEquals("the register's earlier events are listed", 1, ((sk.alsato.tanzanit.view.common.ViewListBox1)
                activity.findViewById(sk.alsato.tanzanit.R.id.call_general_boxLastEvents)).dataContainer.getChildCount());
        assertNotNull("the event is read", activity.calendarEvent);
        assertTrue(activity.isCallLoaded());
        assertEquals(7, activity.calendarEvent.getEventId());
        assertTrue(FragmentNavigator.getTopController(activity) instanceof CallGeneralFragment);
        assertNotNull("the call clock starts with the general section", activity.callStart);
        assertEquals(1, activity.callState);

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        try (Cursor c = db().rawQuery("SELECT a.StateUser, r.RegisterId FROM call_Call a"
                + " INNER JOIN cal_EventCall ec ON ec.CallId = a.CallId AND ec.EventId = 5"
                + " LEFT JOIN call_Register r ON r.CallId = a.CallId", null)) {
            assertTrue("the call is stored and linked to its event", c.moveToFirst());
            assertEquals("upload pending", 1, c.getInt(0));
            assertEquals(7, c.getInt(1));
        }
        assertEquals("the call clock is stored", 1, count("SELECT COUNT(*) FROM call_Section WHERE SectionId = 1"));
    }

    @Test
    public void aMenuBarButtonClosesTheCallWithItsSection() {
        CallGeneralActivity activity = open().get();
        activity.onMenuBarClick(sk.alsato.tanzanit.R.id.btnMenuBarOrders);
        assertEquals(50002, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
    @Test
    public void aCallWithoutTypeIsNotLeftAndItsFieldIsMarked() {
        CallGeneralActivity activity = openBare().get();
        click(activity, sk.alsato.tanzanit.R.id.btnTara);
        activity.onBackPressed();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue("back in the general section", top(activity) instanceof CallGeneralFragment);
        android.view.View type = activity.findViewById(sk.alsato.tanzanit.R.id.call_general_btnType);
        int marked = activity.getResources().getColor(sk.alsato.tanzanit.R.color.TEXTFIELD_COLOR_BKG_ERROR);
        assertEquals(marked, ((android.graphics.drawable.ColorDrawable) ((sk.alsato.tanzanit.view.common.ViewButtonBox1) type).button.getBackground()).getColor());
        assertEquals(0, count("SELECT COUNT(*) FROM call_Call"));
    }

    @Test
    public void theGeneralFieldsAreSavedWithTheCall() {
        CallGeneralActivity activity = open().get();
        CallGeneralFragment general = (CallGeneralFragment) top(activity);
        general.onPayloadAdded(null, payload(11, code(1, "Samples left")));
        general.onPayloadAdded(null, payload(5, code(3, "Peter")));
        sk.alsato.tanzanit.f.records.Visit brand = new sk.alsato.tanzanit.f.records.Visit();
        brand.brandId = 50;
        brand.name = "Brand A";
        general.onPayloadAdded(null, payload(4, brand));
        ((sk.alsato.tanzanit.view.common.ViewFieldBox21) activity.findViewById(sk.alsato.tanzanit.R.id.item_call_product_txNote)).editText.setText("Ask for samples");
        java.util.Date end = new java.util.Date(activity.eventData.date.getTime() + 45 * 60000L);
        general.onPayloadAdded(null, payload(8, end));
        leave(activity);
        assertTrue(activity.isFinishing());
        assertEquals(1, count("SELECT COUNT(*) FROM call_Call WHERE TypeId = 2 AND Description = 'Samples left' AND DoubleCallId = 3"
                + " AND TimeTo LIKE '%T09:45%' AND UserId = 1"));
        assertEquals(1, count("SELECT COUNT(*) FROM call_Product WHERE BrandId = 50"));
        db().execSQL("INSERT INTO cpr_Brand (BrandId, Name) VALUES (50, 'Brand A')");
        assertEquals("a typed product note is there when the call is reopened", "Ask for samples",
                ((sk.alsato.tanzanit.view.common.ViewFieldBox21) open().get().findViewById(sk.alsato.tanzanit.R.id.item_call_product_txNote)).getText());
    }

    @Test
    public void theNextCallBecomesANewEventOfTheRegister() {
        CallGeneralActivity activity = open().get();
        CallGeneralFragment general = (CallGeneralFragment) top(activity);
        java.util.Date from = new java.util.Date(System.currentTimeMillis() + 24 * 3600000L);
        general.onPayloadAdded(null, payload(9, from));
        ((sk.alsato.tanzanit.view.common.ViewBox1) activity.findViewById(sk.alsato.tanzanit.R.id.call_general_boxNextCall)).button.performClick();
        idle();
        assertEquals(2, count("SELECT COUNT(*) FROM cal_Event"));
        assertEquals(1, count("SELECT COUNT(*) FROM cal_Event e INNER JOIN cal_EventRegister r ON r.EventId = e.EventId"
                + " WHERE e.EventId != 5 AND r.RegisterId = 7 AND e.TypeId = 1 AND e.State = 2"));

        db().execSQL("INSERT INTO cl_PersonType (CodeId, Name) VALUES (3, 'Doctor')");
        db().execSQL("INSERT INTO cal_Event (EventId, Name, TypeId, UserId, State) VALUES (15, 'Eva Mala', 1, 1, 0)");
        db().execSQL("INSERT INTO cal_EventPerson (EventPersonId, EventId, PersonId, TypeId) VALUES (1, 15, 9, 3)");
        activity = open(15).get();
        ((CallGeneralFragment) top(activity)).onPayloadAdded(null, payload(9, from));
        ((sk.alsato.tanzanit.view.common.ViewBox1) activity.findViewById(sk.alsato.tanzanit.R.id.call_general_boxNextCall)).button.performClick();
        assertEquals("a person's next call keeps the type of the person link", 1,
                count("SELECT COUNT(*) FROM cal_EventPerson WHERE EventId NOT IN (15) AND PersonId = 9 AND TypeId = 3"));
    }

    @Test
    public void backOnAnUnsavedProfileAnswerInTheCallAsksFirst() {
        db().execSQL("INSERT INTO prf_Profile (ProfileId, TypeId, Name, State) VALUES (3, 1, 'Pharmacy profile', 0)");
        db().execSQL("INSERT INTO prf_Question (QuestionId, ProfileId, Name, Position) VALUES (4, 3, 'Open on Sunday?', 1)");
        db().execSQL("INSERT INTO prf_Answer (AnswerId, QuestionId, TypeId, CountRow) VALUES (6, 4, 1, 1)");
        db().execSQL("INSERT INTO prf_AnswerText (AnswerTextId, AnswerId, AnswerText, Position) VALUES (8, 6, 'Yes', 1)");
        CallGeneralActivity activity = open().get();
        more(activity, 2);
        click(activity, sk.alsato.tanzanit.R.id.profile_btnEdit);
        android.view.View list = top(activity).getView().findViewById(sk.alsato.tanzanit.R.id.profile_edit_tvData);
        list.layout(0, 0, 1000, 2000);
        list.findViewById(sk.alsato.tanzanit.R.id.item_profile_edit2_btnSelect).performClick();
        idle();
        activity.onBackPressed();
        assertTrue("the answer is not dropped unasked", top(activity) instanceof sk.alsato.tanzanit.controller.profile.ProfileEditFragment);
    }

    private static sk.alsato.tanzanit.classifier.Classifier code(int id, String name) {
        sk.alsato.tanzanit.classifier.Classifier c = new sk.alsato.tanzanit.classifier.Classifier();
        c.id = id;
        c.name = name;
        return c;
    }
}
