package sk.alsato.tanzanit.controller.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.prefs.AppPrefs;

/** A call opened on a calendar event (request 30006), as the calendar starts it. */
@RunWith(RobolectricTestRunner.class)
public class CallGeneralActivityTest {

    @Before
    public void signIn() {
        TanzanitDatabase.instance = null;
        AppPrefs.init(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = db();
        db.execSQL("INSERT INTO usr_User (UserId, ClientId, FirstName, LastName, Username, Password) VALUES (1, 1, 'Jana', 'Novak', 'jana', '')");
        for (int m : new int[] { 1, 6, 7, 8, 9, 16 }) {
            db.execSQL("INSERT INTO cl_AppModul (CodeId, Name) VALUES (?, ?)", new Object[] { m, "M" + m });
            db.execSQL("INSERT INTO usr_RoleModul (ModulId, ReadOnly, RoleId) VALUES (?, 0, 1)", new Object[] { m });
        }
        AppPrefs.setAppUserId(1);
        AppPrefs.setUserId(1);
        AppPrefs.resetOrderFlags();
        db.execSQL("INSERT INTO cal_Event (EventId, Name, TypeId, UserId, State, StateUser) VALUES (5, 'Lekaren Centrum', 1, 1, 0, 0)");
        db.execSQL("INSERT INTO cal_EventRegister (EventId, RegisterId) VALUES (5, 7)");
    }

    static SQLiteDatabase db() {
        return TanzanitDatabase.getInstance(RuntimeEnvironment.getApplication()).getDatabase();
    }

    private ActivityController<CallGeneralActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallGeneralActivity.class);
        intent.putExtra("PRM_EVENT_ID", 5);
        ActivityController<CallGeneralActivity> controller = Robolectric.buildActivity(CallGeneralActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return controller;
    }

    @Test
    public void callOnAnEventRunsItsClockAndIsSavedForUploadWhenLeft() {
        ActivityController<CallGeneralActivity> controller = open();
        CallGeneralActivity activity = controller.get();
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
