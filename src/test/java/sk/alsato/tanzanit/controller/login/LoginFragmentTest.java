/*
 * Checks login, logout and module loading from the settings section of MainActivity. Most tests
 * register the app with a password and then log in through page 10001, either opened from the user
 * box or opened directly. They check AppPrefs.userId, the dialog message, the user name shown and
 * the drawer's entries. One test fills the role tables with SQL and checks how reloadModules
 * groups functions by role.
 */
package sk.alsato.tanzanit.controller.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.codelist.ZipCodeDao;
import sk.alsato.tanzanit.command.json.RoleModulDao;
import sk.alsato.tanzanit.controller.MainActivity;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.model6.Position;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.view.common.ViewBox1;

/** Login (page 10001) and logout, from the settings section of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest extends LoginTestBase {

    /**
     * The page is opened as started from the given activity, the credentials are typed and login
     * is tapped; the caller checks the result.
     */
    private static PageActivity login(Activity from, String user, String password) {
        PageActivity page = openStartedPage(from);
        type(page, R.id.txUsername, user);
        type(page, R.id.txPassword, password);
        click(page, R.id.btnLogin);
        return page;
    }

    @Test
    public void rightPasswordLogsInShowsTheUserAndReloadsTheModules() {
        registerApp("heslo1");
        // the user's role has module 1 (calendar)
        Classifier calendar = new Classifier();
        // A calendar module with code "1" and a role module linking it are inserted before the
        // reload, so logging in has one more section to show.
        calendar.id = 1;
        calendar.code = "1";
        calendar.name = "Calendar";
        new ZipCodeDao(32).insert(calendar);
        Position modul = new Position();
        modul.productId = 1;
        modul.warehouseId = 1;
        new RoleModulDao().insertModul(modul);
        AppPrefs.reloadModules();
        MainActivity main = openSettings();
        ListView drawer = main.findViewById(R.id.left_drawer);
        // The drawer's count is read before login, so the check below sees exactly one section
        // added.
        int sections = drawer.getAdapter().getCount();
        tap(((ViewBox1) main.findViewById(R.id.boxUser)).label);

        PageActivity page = login(main, "jnovak", "heslo1");

        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(10, AppPrefs.userId);
        assertEquals("Ján Novák", ((TextView) main.findViewById(R.id.btnUserName)).getText().toString());
        // After login the user name "Ján Novák" is shown and the drawer has grown by the calendar
        // section.
        assertEquals(sections + 1, drawer.getAdapter().getCount());
    }

    @Test
    public void reloadModulesGivesEachRoleModuleOnlyItsRoleFunctions() {
        // roles 1 and 2 both have module 1, and each has its own function of module 1
        SQLiteDatabase db = TanzanitDatabase.instance.getDatabase();
        // Both roles carry module 1: role 1 has function 11 and role 2 has function 12.
        db.execSQL("INSERT INTO cl_AppModul (CodeId, Name) VALUES (1, 'Calendar')");
        db.execSQL("INSERT INTO cl_AppFunc (CodeId, RefId, Name) VALUES (11, 1, 'F11'), (12, 1, 'F12')");
        db.execSQL("INSERT INTO usr_RoleModul (ModulId, ReadOnly, RoleId) VALUES (1, 0, 1), (1, 0, 2)");
        db.execSQL("INSERT INTO usr_RoleFunc (FuncId, ReadOnly, RoleId) VALUES (11, 0, 1), (12, 0, 2)");

        AppPrefs.reloadModules();

        // The reload gives one module entry per role row, two here, and each entry's route holds
        // only that role's single function instead of both.
        assertEquals(2, AppPrefs.modules.size());
        assertEquals(1, AppPrefs.modules.get(0).route.size());
        assertEquals(1, AppPrefs.modules.get(1).route.size());
    }

    @Test
    public void logoutThenLoginAgain() {
        registerApp("heslo1");
        AppPrefs.setUserId(10);
        MainActivity main = openSettings();
        // With a user signed in, tapping the user box's label logs out, so userId drops to 0
        // before the next login.
        tap(((ViewBox1) main.findViewById(R.id.boxUser)).label);
        idle();
        assertEquals(0, AppPrefs.userId);

        login(main, "jnovak", "heslo1");

        assertEquals(10, AppPrefs.userId);
    }

    @Test
    public void wrongPasswordShowsUserNotExist() {
        registerApp("heslo1");
        // The login page is opened directly here rather than from settings.
        PageActivity page = openPage(10001);
        type(page, R.id.txUsername, "jnovak");
        type(page, R.id.txPassword, "heslo2");
        // A wrong password shows Login_UserNotExist, keeps the page open and signs nobody in.
        click(page, R.id.btnLogin);

        assertEquals(page.getString(R.string.Login_UserNotExist), dialogMessage());
        assertFalse(page.isFinishing());
        assertEquals(0, AppPrefs.userId);
    }

    @Test
    public void emptyNameIsMarkedAndNothingIsChecked() {
        // Nothing is typed before login is tapped, so the empty name is only marked: no dialog
        // shows and nobody is signed in.
        registerApp("");
        PageActivity page = openPage(10001);
        click(page, R.id.btnLogin);

        assertNull(dialogMessage());
        assertFalse(page.isFinishing());
        assertEquals(0, AppPrefs.userId);
    }
}
