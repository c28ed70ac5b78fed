/*
 * Base for the sync tests. Before each test it drops the database instance, initialises
 * preferences, makes HTTPS trust the stub server's certificate, starts the stub server on port
 * 8454 and stores the rows of a registered app. The stub server is stopped after each test. Static
 * helpers open the Sync screen, run a sync through the menu and its confirmation, and drain the
 * main looper, optionally polling a condition, with counts read by SQL.
 */
package sk.alsato.tanzanit.controller.sync;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.command.json.UserAppDao;
import sk.alsato.tanzanit.command.json.UserDao;
import sk.alsato.tanzanit.controller.MainActivity;
import sk.alsato.tanzanit.dao2.ClientRegisterDao;
import sk.alsato.tanzanit.model6.Address;
import sk.alsato.tanzanit.model6.Contract;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.records.Order;
import stubserver.StubServer;

/**
 * A registered app (user app 1 of user 10, as the login stores it, with the stub server's address
 * in its tariff) and the stub server running.
 */
public abstract class SyncTestBase {
    /**
     * The activation code written into the registered app row.
     */
    public static final String CODE = "A7K2-93QX";

    @Before
    public void registeredAppAndServer() throws Exception {
        // Drops the previous test's database instance before preferences are set up and rows are
        // stored.
        TanzanitDatabase.instance = null;
        AppPrefs.init(RuntimeEnvironment.getApplication());
        trustStubServer();
        // the port of the previous test may take a moment to be free again
        for (int i = 0; ; i++) {
            try {
                StubServer.start(8454);
                break;
            } catch (java.net.BindException e) {
                if (i == 50) throw e;
                Thread.sleep(100);
            }
        }
        registerApp(CODE);
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /**
     * Loads the stub server's PKCS12 keystore and installs a TLS socket factory built only from it
     * as the process-wide HttpsURLConnection default. Every later HTTPS connection in this JVM
     * then trusts just that keystore.
     */
    static void trustStubServer() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(StubServer.dataDir(), StubServer.KEYSTORE))) {
            ks.load(in, StubServer.KEYSTORE_PASSWORD.toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null key managers send no client certificate; null randomness uses the default source.
        ssl.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }

    /**
     * Stores user app 1 with term 10 and the given code, user 10 of client 1, and a record whose
     * title is the stub server's base URL. It then sets app user 1 and user 10 in the preferences.
     */
    static void registerApp(String activationCode) {
        Contract app = new Contract();
        app.sequence = 1;
        app.term = 10;
        app.number = activationCode;
        new UserAppDao().insert(app);
        Address user = new Address();
        user.userId = 10;
        user.clientId = 1;
        user.username = "jnovak";
        new UserDao().insert(user);
        Order tariff = new Order();
        tariff.kind = 1;
        tariff.count = 100;
        tariff.priority = 1;
        tariff.title = StubServer.baseUrl();
        new ClientRegisterDao().insertRecord(tariff);
        AppPrefs.setAppUserId(1);
        AppPrefs.setUserId(10);
    }

    /** Opens the Sync screen the way the drawer does. */
    public static MainActivity openSync() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Shows SyncFragment with no arguments, then drains the looper so the screen is built.
        FragmentNavigator.showFragment(main, new SyncFragment(), null);
        idle();
        return main;
    }

    /** Menu "sync", then yes in the confirmation; waits until the run's last dialog shows. */
    public static void runSync(MainActivity main) throws InterruptedException {
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_sync));
        idle();
        // button1 is the positive button of the confirmation dialog.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
        String finish = main.getString(R.string.Sync_MessageFinish);
        String error = main.getString(R.string.Sync_MessageError);
        // Returns when the latest dialog shows the finish or the error text, or when idleUntil's
        // limit passes, without failing either way.
        idleUntil(() -> finish.equals(dialogMessage()) || error.equals(dialogMessage()));
    }

    /** Runs what is due, screen frames (menu and list layout) included. */
    static void idleFrames() {
        // Unlike idle, which runs only work already due, idleFor advances the looper clock 100 ms,
        // so delayed tasks such as frames run too.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    static int count(String sql) {
        return TanzanitDatabase.instance.queryInt(sql, null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background calls finish until the condition holds (4 min at most). */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 240000 ms is 4 minutes of real time. The idle after the loop runs work posted since the
        // last check.
        long end = System.currentTimeMillis() + 240000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    public static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when there is no dialog or the latest one is dismissed, which idleUntil then treats
        // as not done.
        if (d == null || !d.isShowing()) return null;
        View v = d.findViewById(android.R.id.message);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }
}
