package sk.alsato.tanzanit.controller.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.command.json.UserAppDao;
import sk.alsato.tanzanit.command.json.UserDao;
import sk.alsato.tanzanit.controller.MainActivity;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.controller.settings.SettingsFragment;
import sk.alsato.tanzanit.model6.Address;
import sk.alsato.tanzanit.model6.Contract;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;

/**
 * Runs the login and settings screens the way the program does: MainActivity with the settings
 * section, and the pages it starts in PageActivity. The registered app (user app 1 of user 10,
 * activation code A7K2-93QX) is the input the tests make.
 */
public abstract class LoginTestBase {
    public static final String CODE = "A7K2-93QX";

    @Before
    public void freshDatabase() {
        // each test has its own app folder, so the database is opened again from the asset
        TanzanitDatabase.instance = null;
        AppPrefs.init(RuntimeEnvironment.getApplication());
    }

    /** A registered app with user jnovak (user 10, client 1) and the given password. */
    public static void registerApp(String password) {
        Contract app = new Contract();
        app.sequence = 1;
        app.term = 10;
        app.number = CODE;
        new UserAppDao().insert(app);
        Address user = new Address();
        user.userId = 10;
        user.clientId = 1;
        user.firstName = "Ján";
        user.lastName = "Novák";
        user.username = "jnovak";
        new UserDao().insert(user);
        new UserDao().updatePassword(10, password);
        AppPrefs.setAppUserId(1);
    }

    public static MainActivity openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentNavigator.showFragment(main, new SettingsFragment(), null);
        idle();
        return main;
    }

    /** Starts the page the activity asked for, as the system would. */
    public static PageActivity openStartedPage(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(PageActivity.class, intent).setup().get();
    }

    public static PageActivity openPage(int pageKey) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageActivity.class);
        intent.putExtra(PageActivity.PAGE_KEY, pageKey);
        return Robolectric.buildActivity(PageActivity.class, intent).setup().get();
    }

    public static void type(Activity a, int fieldId, String text) {
        ((ViewFieldBox1) a.findViewById(fieldId)).editText.setText(text);
    }

    public static void click(Activity a, int viewId) {
        tap(a.findViewById(viewId));
    }

    /** A tap some time after the last one (the app drops repeated taps within 500 ms). */
    public static void tap(View v) {
        try {
            Thread.sleep(510);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        v.performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background calls finish until the condition holds (10 s at most). */
    public static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    public static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        View v = d.findViewById(android.R.id.message);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    /** Presses the only button of the latest dialog. */
    public static void confirmDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        View b = d.findViewById(android.R.id.button3);
        if (b == null || b.getVisibility() != View.VISIBLE) b = d.findViewById(android.R.id.button1);
        b.performClick();
        idle();
    }
}
