package sk.alsato.tanzanit.controller.person;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.time.Duration;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.controller.BaseFragment;
import sk.alsato.tanzanit.controller.MainActivity;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model.summary.Summary;
import sk.alsato.tanzanit.prefs.AppPrefs;

/**
 * Registers, persons and profiles as the program runs them: user 1 signed in with the register
 * (13) and person (15) modules, a register 7 with an address and a phone, a person 5 working
 * there, screens opened from the drawer or as PageActivity pages.
 */
public abstract class RegistersTestBase {

    @Before
    public void signIn() {
        TanzanitDatabase.instance = null;
        AppPrefs.init(RuntimeEnvironment.getApplication());
        sql("DELETE FROM usr_User");
        sql("DELETE FROM usr_RoleModul");
        sql("DELETE FROM cl_AppModul");
        sql("INSERT INTO usr_User (UserId, ClientId, FirstName, LastName, Username, Password) VALUES (1, 1, 'Jana', 'Novak', 'jana', '')");
        for (int m : new int[] { 13, 15 }) {
            sql("INSERT INTO cl_AppModul (CodeId, Name) VALUES (?, ?)", m, "M" + m);
            sql("INSERT INTO usr_RoleModul (ModulId, ReadOnly, RoleId) VALUES (?, 0, 1)", m);
        }
        AppPrefs.setAppUserId(1);
        AppPrefs.setUserId(1);
        AppPrefs.resetOrderFlags();

        sql("INSERT INTO cl_RegisterType (CodeId, Name) VALUES (1, 'Pharmacy')");
        sql("INSERT INTO reg_Register (RegisterId, TypeId, Name, NameASCII, Ico, Dic, State) VALUES (7, 1, 'Lekaren Slnko', 'lekaren slnko', '123', '456', 0)");
        sql("INSERT INTO cl_AddressType (CodeId, Name) VALUES (1, 'Seat')");
        sql("INSERT INTO reg_Address (AddressId, Street, StreetNumber, State, Latitude, Longitude) VALUES (11, 'Hlavna', '5', 0, 48.14, 17.1)");
        sql("INSERT INTO reg_RegisterAddress (RegisterId, TypeId, AddressId) VALUES (7, 1, 11)");
        sql("INSERT INTO cl_ContactValueType (CodeId, Name) VALUES (2, 'Phone')");
        sql("INSERT INTO reg_ContactValue (ContactValueId, TypeId, Name, NameASCII, State) VALUES (21, 2, '0900 111 222', '0900 111 222', 0)");
        sql("INSERT INTO reg_RegisterContactValue (RegisterId, TypeId, ContactValueId) VALUES (7, 2, 21)");
        sql("INSERT INTO cl_PersonType (CodeId, Name) VALUES (1, 'Doctor')");
        sql("INSERT INTO cl_ContactType (CodeId, Name) VALUES (1, 'Work')");
        sql("INSERT INTO reg_Person (PersonId, TypeId, FirstName, LastName, NameASCII, State) VALUES (5, 1, 'Eva', 'Mala', 'mala eva', 0)");
        sql("INSERT INTO reg_PersonContact (PersonId, TypeId, RegisterId) VALUES (5, 1, 7)");
    }

    static SQLiteDatabase db() {
        return TanzanitDatabase.getInstance(RuntimeEnvironment.getApplication()).getDatabase();
    }

    static void sql(String sql, Object... args) {
        db().execSQL(sql, args);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    static String string(String sql, Object... args) {
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            a[i] = String.valueOf(args[i]);
        }
        try (Cursor c = db().rawQuery(sql, a)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    static int count(String sql, Object... args) {
        String s = string(sql, args);
        return s == null ? 0 : Integer.parseInt(s);
    }

    /** MainActivity with the drawer section opened, as a tap on its row does. */
    static MainActivity openSection(int itemId) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        ListView list = activity.findViewById(R.id.left_drawer);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((Summary) adapter.getItem(i)).itemId == itemId) {
                drawer.openDrawer(GravityCompat.START, false);
                idle();
                list.performItemClick(adapter.getView(i, null, list), i, i);
                drawer.closeDrawer(GravityCompat.START, false);
                idle();
            }
        }
        return activity;
    }

    static PageActivity openPage(int pageKey, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageActivity.class);
        intent.putExtra(PageActivity.PAGE_KEY, pageKey);
        intent.putExtras(extras);
        PageActivity page = Robolectric.buildActivity(PageActivity.class, intent).setup().get();
        idle();
        return page;
    }

    static BaseFragment top(androidx.appcompat.app.AppCompatActivity activity) {
        return FragmentNavigator.getTopController(activity);
    }

    static Payload payload(int type, Object value) {
        Payload p = new Payload();
        p.type = type;
        p.value = value;
        return p;
    }

    /** Presses the positive (or only) button of the dialog on top. */
    static void answerDialog() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        int[] order = { android.content.DialogInterface.BUTTON_POSITIVE, android.content.DialogInterface.BUTTON_NEUTRAL };
        for (int which : order) {
            android.widget.Button b = d instanceof androidx.appcompat.app.AlertDialog
                    ? ((androidx.appcompat.app.AlertDialog) d).getButton(which)
                    : ((android.app.AlertDialog) d).getButton(which);
            if (b != null && b.getVisibility() == View.VISIBLE) {
                b.performClick();
                break;
            }
        }
        idle();
    }

    /** True when some TextView under the view shows text containing s. */
    static boolean shows(View view, String s) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(s)) {
            return view.getVisibility() == View.VISIBLE;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), s)) {
                    return true;
                }
            }
        }
        return false;
    }
}
