/*
 * Runs app registration against a stub server that is started before and stopped after each test.
 * The register helper opens the page from MainActivity and hands in a locality as the picker
 * would. It then types the credentials, taps login, and idles until the page closes or a dialog
 * shows. The tests then read AppPrefs, the DAOs, the result code and the dialog text.
 */
package sk.alsato.tanzanit.controller.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.command.json.UserAppDao;
import sk.alsato.tanzanit.command.json.UserDao;
import sk.alsato.tanzanit.controller.MainActivity;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.controller.home.HomeFragment;
import sk.alsato.tanzanit.dao2.ClientRegisterDao;
import sk.alsato.tanzanit.model.Payload;
import sk.alsato.tanzanit.model6.Contract;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.view.common.ViewButtonBox1;
import stubserver.StubServer;

/** App registration (LoginAppFragment) against the stub server, started by MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginAppFragmentTest extends LoginTestBase {

    @Before
    public void startServer() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /**
     * register keeps the MainActivity it builds here, so that one test can pass it the page's
     * result.
     */
    private MainActivity main;

    /**
     * Without a locality nothing is sent, so this helper sets one before typing the name and
     * password.
     */
    private PageActivity register(String user, String password) throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PageActivity page = openStartedPage(main);
        LoginAppFragment f = (LoginAppFragment) page.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // the locality picker (right sidebar) hands back its choice
        Classifier sk = new Classifier();
        sk.id = 1;
        sk.name = "SK";
        Payload p = new Payload();
        // The fragment accepts the locality as a Payload of type 2 whose value is the Classifier.
        p.type = 2;
        p.value = sk;
        f.onPayloadAdded(null, p);
        type(page, R.id.txUsername, user);
        type(page, R.id.txPassword, password);
        click(page, R.id.btnLogin);
        // Registration waits on the stub server's reply, so the main looper is idled until the
        // page finishes or a dialog appears.
        idleUntil(() -> page.isFinishing() || dialogMessage() != null);
        return page;
    }

    @Test
    public void rightNameAndPasswordStoreUserAppUserAndTariff() throws Exception {
        PageActivity page = register("jnovak", "heslo1");

        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // A successful registration stores app user 1 and user 10, the contract with the expected
        // CODE, the user, and a client register titled with the stub server's base URL.
        assertEquals(1, AppPrefs.appUserId);
        assertEquals(10, AppPrefs.userId);
        Contract app = new UserAppDao().findByUserAppId(1);
        assertEquals(CODE, app.number);
        assertNotNull(new UserDao().findByUserId(10));
        assertEquals(StubServer.baseUrl(), new ClientRegisterDao().findById(1).title);
    }

    /** Back from the registration, MainActivity's new home screen keeps its pharmacies sidebar open. */
    @Test
    public void theHomeScreenAfterRegisteringKeepsItsSidebar() throws Exception {
        PageActivity page = register("jnovak", "heslo1");
        // MainActivity is given the page's intent, result code and result intent, as if the page
        // had returned, and a second of idling lets the home screen build.
        shadowOf(main).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(FragmentNavigator.getTopController(main) instanceof HomeFragment);
        // The home screen must be on top with the right sidebar still visible after the result is
        // handled.
        assertEquals(View.VISIBLE, main.getSupportFragmentManager().findFragmentById(R.id.right_sidebar).getView().getVisibility());
    }

    @Test
    public void wrongPasswordShowsError1() throws Exception {
        PageActivity page = register("jnovak", "wrong");

        // A wrong password ends in the LoginApp_Error1 dialog, and no app user is stored, so it
        // stays 0.
        assertEquals(page.getString(R.string.LoginApp_Error1), dialogMessage());
        assertEquals(0, AppPrefs.appUserId);
    }

    @Test
    public void noLocalityMarksTheFieldAndSendsNothing() throws Exception {
        // This test builds its own activity and skips register, so no locality is ever set.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PageActivity page = openStartedPage(main);
        type(page, R.id.txUsername, "jnovak");
        type(page, R.id.txPassword, "heslo1");
        click(page, R.id.btnLogin);
        // The wait of 1.5 s, followed by idle, lets any reply come in before the checks.
        Thread.sleep(1500);
        idle();

        ViewButtonBox1 locality = page.findViewById(R.id.btnLocality);
        // The locality field's content turns the error background colour while the page stays open
        // and nothing is stored.
        assertEquals(page.getColor(R.color.TEXTFIELD_COLOR_BKG_ERROR), ((ColorDrawable) locality.contentView.getBackground()).getColor());
        assertFalse(page.isFinishing());
        assertEquals(0, AppPrefs.appUserId);
    }
}
