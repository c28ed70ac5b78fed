/*
 * Robolectric tests that run SyncTask against the local stub HTTPS server, then check the
 * listener's closing message and the database state left behind. The @Before method makes HTTPS
 * trust the stub server's keystore, starts the server, writes records through UserAppDao, UserDao
 * and ClientRegisterDao, and sets both user ids in AppPrefs; @After stops the server. Each test
 * starts a run on a task from task(), which collects every SyncMessage into messages, and then
 * waits in last() for the first message with a nonzero code.
 */
package sk.alsato.tanzanit.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.command.json.UserAppDao;
import sk.alsato.tanzanit.command.json.UserDao;
import sk.alsato.tanzanit.dao2.ClientRegisterDao;
import sk.alsato.tanzanit.model6.Address;
import sk.alsato.tanzanit.model6.Contract;
import sk.alsato.tanzanit.model7.Label;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.records.Order;
import sk.alsato.tanzanit.util.IdGenerator;
import stubserver.StubServer;

/** The short runs the order and stock screens start on SyncTask: send orders, stock refresh. */
@RunWith(RobolectricTestRunner.class)
public class SyncTaskTest {
    /**
     * A CopyOnWriteArrayList lets last() loop over a snapshot while the listener keeps adding, so
     * an add during that loop cannot throw ConcurrentModificationException.
     */
    private final List<SyncMessage> messages = new CopyOnWriteArrayList<>();

    @Before
    public void registeredAppAndServer() throws Exception {
        // Drops the database singleton an earlier test may have left, so this test does not reuse
        // it.
        TanzanitDatabase.instance = null;
        AppPrefs.init(RuntimeEnvironment.getApplication());
        // The stub server's certificate comes from its PKCS12 keystore and becomes the only trust
        // source of the default HTTPS socket factory, which every HttpsURLConnection opened later
        // in this JVM uses; no client key managers and the default random source are passed.
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(StubServer.dataDir(), StubServer.KEYSTORE))) {
            ks.load(in, StubServer.KEYSTORE_PASSWORD.toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        StubServer.start(8454);

        Contract app = new Contract();
        app.sequence = 1;
        app.term = 10;
        app.number = "A7K2-93QX";
        new UserAppDao().insert(app);
        Address user = new Address();
        user.userId = 10;
        user.clientId = 1;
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

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /**
     * Every task made here reports into the same messages list, so each test should start only one
     * run.
     */
    private SyncTask task() {
        SyncTask task = new SyncTask();
        task.setListener(messages::add);
        return task;
    }

    /** Waits for the run's closing message (the one that carries a text resource). */
    private SyncMessage last() throws InterruptedException {
        // Polls for at most 20 seconds, with a pause of 20 ms between rounds.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Runs the tasks posted to the main looper, which Robolectric's paused looper does not
            // run on its own, so work the task posts there gets executed.
            shadowOf(Looper.getMainLooper()).idle();
            for (SyncMessage m : messages) if (m.code != 0) return m;
            Thread.sleep(20);
        }
        // A timeout gives null, which the tests turn into a NullPointerException when they read
        // .code.
        return null;
    }

    @Test
    public void sendSelectedOrdersUploadsThemAndReportsEachNumber() throws Exception {
        int localId = IdGenerator.nextId("ord_Order");
        TanzanitDatabase.instance.execute("INSERT INTO ord_Order (OrderId, TypeId, NumberOrder, DistributorId, UserId, OrderDate, State, StateUser) "
                + "VALUES (?, 1, 'LOC-0001', 102, 10, '2026-12-17T08:00:00', 0, 1)", new String[]{String.valueOf(localId)});

        SyncTask task = task();
        task.sendOrdersAsync(new ArrayList<>(Arrays.asList("LOC-0001")));

        assertEquals(R.string.Order_SendSuccessful, last().code);
        Label label = task.dataSet.get(0);
        assertEquals("LOC-0001", label.name);
        assertEquals(0, label.code);
        // No row may keep a negative OrderId after the upload, because the stub server swaps
        // negative ids for server ids; the next check looks up the row's current OrderId in the
        // server's ord_Order table.
        assertEquals(0, TanzanitDatabase.instance.queryInt("SELECT COUNT(*) FROM ord_Order WHERE OrderId < 0", null));
        assertNotNull(StubServer.store().table("ord_Order").find("OrderId",
                TanzanitDatabase.instance.queryInt("SELECT OrderId FROM ord_Order WHERE NumberOrder = 'LOC-0001'", null)));
    }

    @Test
    public void stockRefreshDownloadsStockAndProductsAndStampsTheTime() throws Exception {
        task().startStocksAsync();

        // The run succeeded only if the closing message carries this resource; the stock and
        // product tables must then both hold rows, and a stock sync time must be stored in prefs.
        assertEquals(R.string.Stock_StockSuccessful, last().code);
        assertTrue(TanzanitDatabase.instance.queryInt("SELECT COUNT(*) FROM creg_StockProduct", null) > 0);
        assertTrue(TanzanitDatabase.instance.queryInt("SELECT COUNT(*) FROM pr_Product", null) > 0);
        assertNotNull(AppPrefs.getSyncStock());
    }
}
