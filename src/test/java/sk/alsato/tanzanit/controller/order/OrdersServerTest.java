package sk.alsato.tanzanit.controller.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.command.json.UserAppDao;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.dao2.ClientRegisterDao;
import sk.alsato.tanzanit.model6.Contract;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.records.Order;
import sk.alsato.tanzanit.view.common.ViewBox1;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;
import stubserver.StubServer;

/** The order jobs that reach the stubs/ server: sending the marked orders, the sale bonus. */
@RunWith(RobolectricTestRunner.class)
public class OrdersServerTest extends OrdersTestBase {

    @Before
    public void server() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(StubServer.dataDir(), StubServer.KEYSTORE))) {
            ks.load(in, StubServer.KEYSTORE_PASSWORD.toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        StubServer.start(StubServer.DEFAULT_PORT);

        Contract app = new Contract();
        app.sequence = 1;
        app.term = 10;
        app.number = "A7K2-93QX";
        new UserAppDao().insert(app);
        Order tariff = new Order();
        tariff.kind = 1;
        tariff.count = 100;
        tariff.title = StubServer.baseUrl();
        new ClientRegisterDao().insertRecord(tariff);
        sql("UPDATE reg_Client SET LanguageId = 1");
        // the server knows the app's user 10
        sql("UPDATE usr_User SET UserId = 10");
        sql("UPDATE ord_Order SET UserId = 10");
        AppPrefs.setAppUserId(1);
        AppPrefs.setUserId(10);
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void markedOrdersAreSentAndGetServerIds() throws Exception {
        Bundle extras = new Bundle();
        extras.putInt("PRM_REGISTER_ID", 7);
        extras.putInt("PRM_CONTROLLER_TYPE", 3);
        PageActivity page = openPage(30011, extras);
        ((CheckBox) page.findViewById(R.id.orders_btnSelectAll)).performClick();
        page.findViewById(R.id.orders_btnSend).performClick();
        idle();
        answerDialog();

        long end = System.currentTimeMillis() + 20000;
        while (count("SELECT COUNT(*) FROM ord_Order WHERE OrderId < 0") > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(0, count("SELECT COUNT(*) FROM ord_Order WHERE OrderId < 0"));
        int sent = count("SELECT OrderId FROM ord_Order WHERE NumberOrder = 'A1'");
        assertNotNull(StubServer.store().table("ord_Order").find("OrderId", sent));
    }

    @Test
    public void saleBonusOfTheRegisterIsCalculatedByTheServer() throws Exception {
        sql("INSERT INTO reg_Register (RegisterId, TypeId, Name, NameASCII, State) VALUES (100, 1, 'Lekaren Luna', 'lekaren luna', 0)");
        Bundle extras = new Bundle();
        extras.putInt("PRM_REGISTER_ID", 100);
        PageActivity page = openPage(30010, extras);
        ((ViewBox1) page.findViewById(R.id.order_boxSaleBonus)).firstButton.performClick();

        ViewFieldBox1 plan = page.findViewById(R.id.order_lbSaleBonusPlan);
        long end = System.currentTimeMillis() + 20000;
        while (plan.getText().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(plan.getText().startsWith("400"));
    }

    @Test
    public void watchdogOfAFinalOrderSavesItOnTheServer() throws Exception {
        order(501, "W1", 20240105, 100, 80, 4);
        sql("UPDATE ord_Order SET WatchDog = 1, UserId = 10 WHERE OrderId = 501");
        Bundle extras = new Bundle();
        extras.putInt("PRM_REGISTER_ID", 7);
        extras.putInt("PRM_CONTROLLER_TYPE", 3);
        PageActivity page = openPage(30011, extras);
        ((OrdersFragment) top(page)).confirmWatchDog(501);
        idle();
        answerDialog();

        long end = System.currentTimeMillis() + 20000;
        while (StubServer.store().table("ord_Order").find("OrderId", 501) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(StubServer.store().table("ord_Order").find("OrderId", 501));
    }
}
