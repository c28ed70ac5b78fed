/*
 * Robolectric tests of how MainActivity starts and navigates, along with two helpers that other
 * controller tests also use. signIn writes one user and a chosen module set into the database and
 * sets AppPrefs to match. idle advances the main looper. Every test that needs a user calls signIn
 * before building the activity, because the checks expect the activity's setup to reflect that
 * state. The tests cover the home screen, the drawer entries each role set allows, the sync
 * reminder and the redirect to registration.
 */
package sk.alsato.tanzanit.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.controller.calendar.CalendarFragment;
import sk.alsato.tanzanit.controller.home.HomeFragment;
import sk.alsato.tanzanit.controller.person.RegisterFragment;
import sk.alsato.tanzanit.controller.sale.SaleFragment;
import sk.alsato.tanzanit.controller.settings.SettingsFragment;
import sk.alsato.tanzanit.controller.sync.SyncFragment;
import sk.alsato.tanzanit.model.summary.Summary;
import sk.alsato.tanzanit.prefs.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A registered app with user 1 (Jana Novak) whose roles allow the given modules.
     */
    static void signIn(int... modules) {
        // The three tables are emptied first, so each call replaces the user and modules rather
        // than adding to rows left by an earlier call.
        SQLiteDatabase db = TanzanitDatabase.getInstance(RuntimeEnvironment.getApplication()).getDatabase();
        db.execSQL("DELETE FROM usr_User");
        db.execSQL("DELETE FROM usr_RoleModul");
        db.execSQL("DELETE FROM cl_AppModul");
        // The name Jana Novak written here is the one the cold-start test expects on btnUserName.
        db.execSQL("INSERT INTO usr_User (UserId, ClientId, FirstName, LastName, Username, Password) VALUES (1, 1, 'Jana', 'Novak', 'jana', '')");
        for (int m : modules) {
            // Each module code gets a named entry ("M" plus the code, e.g. "M13") and a
            // non-read-only link to role 1. With no modules given, no rows are inserted at all.
            db.execSQL("INSERT INTO cl_AppModul (CodeId, Name) VALUES (?, ?)", new Object[] { m, "M" + m });
            db.execSQL("INSERT INTO usr_RoleModul (ModulId, ReadOnly, RoleId) VALUES (?, 0, 1)", new Object[] { m });
        }
        AppPrefs.setAppUserId(1);
        AppPrefs.setUserId(1);
        // reloadModules is called last, after the inserts and both user ids are set, so the reload
        // happens with this call's data in place.
        AppPrefs.reloadModules();
    }

    static void idle() {
        // Advances the paused main looper by one second and runs every task due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void coldStartShowsHomeWithDrawerAndMenuBar() {
        // With modules 1 and 13, the test expects the Calendar and Register buttons to be visible
        // and Orders to stay gone.
        signIn(1, 13);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(FragmentNavigator.getTopController(activity) instanceof HomeFragment);
        assertEquals("Jana Novak", ((TextView) activity.findViewById(R.id.btnUserName)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnMenuBarCalendar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnMenuBarRegister).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnMenuBarOrders).getVisibility());
        // no registration page while an app user is registered
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void drawerOpensEachSectionTheRolesAllow() {
        // Adding module 16 gives six drawer entries (ids 1001, 1003 and 1005 to 1008). The screens
        // array must list their fragments in that same order.
        signIn(1, 13, 16);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        ListView list = activity.findViewById(R.id.left_drawer);
        ListAdapter adapter = list.getAdapter();

        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(((Summary) adapter.getItem(i)).itemId);
        }
        assertEquals(Arrays.asList(1001, 1003, 1005, 1006, 1007, 1008), ids);

        Class<?>[] screens = { CalendarFragment.class, RegisterFragment.class, SaleFragment.class,
                SyncFragment.class, SettingsFragment.class, InfoFragment.class };
        for (int i = 0; i < screens.length; i++) {
            // The drawer is reopened without animation on each pass, because the previous click
            // closed it.
            drawer.openDrawer(GravityCompat.START, false);
            idle();
            // The click uses the row view the adapter builds for index i, with both position and
            // id set to i.
            list.performItemClick(adapter.getView(i, null, list), i, i);
            // ends the close animation the click started (Robolectric draws no frames)
            drawer.closeDrawer(GravityCompat.START, false);
            idle();
            // The exact class is compared, so opening a subclass of the expected fragment would
            // fail.
            assertEquals(screens[i], FragmentNavigator.getTopController(activity).getClass());
        }
    }

    @Test
    public void syncReminderOpensTheSyncScreenOnStart() {
        signIn(1);
        // The flag is set before the activity is built, which makes start-up land on SyncFragment
        // instead of HomeFragment.
        AppPrefs.setSyncCheckLater(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(FragmentNavigator.getTopController(activity) instanceof SyncFragment);
    }

    @Test
    public void withoutAppUserTheRegistrationPageOpensFirst() {
        // There is no signIn call here, so the test expects the activity to start PageActivity,
        // the registration page.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(PageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
