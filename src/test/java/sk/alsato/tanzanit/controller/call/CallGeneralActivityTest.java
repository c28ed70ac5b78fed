package sk.alsato.tanzanit.controller.call;

import static org.junit.Assert.assertEquals;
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
        ActivityController<CallGeneralActivity> controller = open();
        CallGeneralActivity activity = controller.get();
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
    }

    @Test
    public void aMenuBarButtonClosesTheCallWithItsSection() {
        CallGeneralActivity activity = open().get();
        activity.onMenuBarClick(sk.alsato.tanzanit.R.id.btnMenuBarOrders);
        assertEquals(50002, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
