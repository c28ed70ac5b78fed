/*
 * Drives the order screens against a stub server that runs for each test, on the synced data and
 * inline AsyncTasks set up by OrdersTestBase. A test seeds local orders with negative ids, clicks
 * the real buttons or calls the list fragment, and answers the dialogs that appear. It then pumps
 * the main looper in 20 ms steps for at most 20 s, until the local database, the server's store or
 * the top dialog shows the outcome. The outcome is asserted after the wait, so a timeout fails on
 * the actual state instead of hanging. The dialog helpers read the latest dialog's message, or
 * null.
 */
package sk.alsato.tanzanit.controller.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.controller.sync.SyncTestBase;
import sk.alsato.tanzanit.view.common.ViewBox1;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;
import stubserver.StubServer;

/** The order jobs that reach the stubs/ server: send (list, order screen), save-as-alone, sale bonus, watchdog. */
@RunWith(RobolectricTestRunner.class)
public class OrdersServerTest extends OrdersTestBase {

    @Before
    public void server() throws Exception {
        // JUnit 4 runs the superclass @Before first, so the synced data and module prefs are
        // restored before the server starts listening on SyncedData.PORT.
        serve();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void markedOrdersAreSentAndGetServerIds() throws Exception {
        // Two drafts (State 0) with local ids -1 and -2; the wait below ends only when neither
        // negative id is left in ord_Order.
        order(-1, "A1", 20240105, 100, 80, 0);
        order(-2, "B2", 20240110, 50, 40, 0);
        // a row changed on the server: the sync run before the send brings it (its own count)
        StubServer.store().upsert(StubServer.store().table("ord_Order"), StubServer.store().table("ord_Order").find("OrderId", 901));
        Bundle extras = new Bundle();
        extras.putInt("PRM_REGISTER_ID", REGISTER);
        extras.putInt("PRM_CONTROLLER_TYPE", 3);
        PageActivity page = openPage(30011, extras);
        ((CheckBox) page.findViewById(R.id.orders_btnSelectAll)).performClick();
        page.findViewById(R.id.orders_btnSend).performClick();
        idle();
        // Answers the dialog the send click raises by pressing its positive or neutral button,
        // after idle() has given it 600 ms to appear.
        answerDialog();

        // The send completes after the click returns, so the loop idles the main looper and sleeps
        // 20 ms until no order keeps a negative local id or 20 s pass.
        long end = System.currentTimeMillis() + 20000;
        while (count("SELECT COUNT(*) FROM ord_Order WHERE OrderId < 0") > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(0, count("SELECT COUNT(*) FROM ord_Order WHERE OrderId < 0"));
        // count() returns the first column of the first row, so here it reads A1's OrderId after
        // the send, or 0 if no such row exists.
        int sent = count("SELECT OrderId FROM ord_Order WHERE NumberOrder = 'A1'");
        // The server's store holds a row under that id, so the local id was replaced by one the
        // server knows.
        assertNotNull(StubServer.store().table("ord_Order").find("OrderId", sent));
        String done = page.getString(R.string.Orders_SendSuccessful);
        assertEquals(done, awaitDialogText(done));
        // No dialog shown during the run may carry the send-not-allowed message; dialogs without a
        // standard message view pass.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            android.widget.TextView m = d.findViewById(android.R.id.message);
            assertTrue(m == null || !m.getText().toString().equals(page.getString(R.string.Orders_SendNotAllowed)));
        }
    }

    @Test
    public void saleBonusOfTheRegisterIsCalculatedByTheServer() throws Exception {
        Bundle extras = new Bundle();
        extras.putInt("PRM_REGISTER_ID", REGISTER);
        // The order screen opens with only a register id; the sale bonus box's first button starts
        // the request whose answer fills the plan field.
        PageActivity page = openPage(30010, extras);
        ((ViewBox1) page.findViewById(R.id.order_boxSaleBonus)).firstButton.performClick();

        ViewFieldBox1 plan = page.findViewById(R.id.order_lbSaleBonusPlan);
        long end = System.currentTimeMillis() + 20000;
        // The plan field stays empty until the answer is applied, so the loop waits on its text
        // rather than on a fixed time.
        while (plan.getText().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(plan.getText().startsWith("400"));
    }

    /** The list's watchdog on the synced final order 900: yes, and the answer of the server's saveOrder. */
    private static String watchdog() throws Exception {
        Bundle extras = new Bundle();
        extras.putInt("PRM_REGISTER_ID", REGISTER);
        extras.putInt("PRM_CONTROLLER_TYPE", 3);
        PageActivity page = openPage(30011, extras);
        ((OrdersFragment) top(page)).confirmWatchDog(900);
        idle();
        // Presses the positive or neutral button of the dialog confirmWatchDog raised, after
        // idle() gave it 600 ms to appear.
        answerDialog();
        String done = page.getString(R.string.Order_WatchDogSuccessful), changed = page.getString(R.string.Order_SaveRowChanged);
        long end = System.currentTimeMillis() + 20000;
        // The save ends in one of two messages, so the loop stops on either; dialogText() stays
        // null until a dialog with a message shows.
        while (!done.equals(dialogText()) && !changed.equals(dialogText()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return dialogText();
    }

    @Test
    public void watchdogOfAFinalOrderSavesItOnTheServer() throws Exception {
        String before = (String) StubServer.store().table("ord_Order").find("OrderId", 900).get("ServerTime");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Order_WatchDogSuccessful), watchdog());
        assertTrue(!before.equals(StubServer.store().table("ord_Order").find("OrderId", 900).get("ServerTime")));
    }

    @Test
    public void watchdogOfAnOrderChangedMeanwhileOnTheServerSaysSo() throws Exception {
        // Gives the server's row a ServerTime different from the one the app synced, so the save
        // is expected to report the row as changed.
        StubServer.store().table("ord_Order").find("OrderId", 900).put("ServerTime", "/Date(1000)/");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Order_SaveRowChanged), watchdog());
    }

    @Test
    public void watchdogKeepsTheOrdersAddressSoItsSaleStaysOpen() throws Exception {
        watchdog();
        Bundle extras = new Bundle();
        extras.putInt("PRM_REGISTER_ID", REGISTER);
        extras.putInt("PRM_ORDER_ID", 900);
        extras.putInt("PRM_CONTROLLER_TYPE", 1);
        assertTrue(openPage(30010, extras).findViewById(R.id.order_btnSale).isEnabled());
    }

    /** Opens order A1 (ready to go: State 2, one product) on the order screen, as the list opens it. */
    private static PageActivity openReadyOrder() {
        order(-1, "A1", 20240105, 7.8, 7.8, 2);
        sql("UPDATE ord_Order SET PersonName = 'Eva' WHERE OrderId = -1");
        // One product of 2 units at 3.9 gives the 7.8 set as both order amounts above, so the
        // order's totals agree with its product.
        sql("INSERT INTO ord_Product (OrderId, ProductId, QuantityUnit, Price, Amount) VALUES (-1, 300, 2, 3.9, 7.8)");
        Bundle extras = new Bundle();
        extras.putInt("PRM_REGISTER_ID", REGISTER);
        extras.putInt("PRM_ORDER_ID", -1);
        extras.putInt("PRM_CONTROLLER_TYPE", 1);
        return openPage(30010, extras);
    }

    @Test
    public void savingAloneFromTheOrderScreenUploadsTheOrderAndClosesTheScreen() throws Exception {
        PageActivity page = openReadyOrder();
        page.findViewById(R.id.order_btnSave).performClick();
        String done = page.getString(R.string.Order_SaveSendSuccessful);
        assertEquals(done, awaitDialogText(done));
        int id = count("SELECT OrderId FROM ord_Order WHERE NumberOrder = 'A1'");
        assertNotNull(StubServer.store().table("ord_Order").find("OrderId", id));
        answerDialog();
        assertTrue(page.isFinishing());
    }

    @Test
    public void sendingFromTheOrderScreenEndsWithTheSuccessMessageAndClosesTheScreen() throws Exception {
        PageActivity page = openReadyOrder();
        page.findViewById(R.id.order_btnSend).performClick();
        // Answers the dialog the send click raises, before the success message can appear.
        answerDialog();
        String done = page.getString(R.string.Orders_SendSuccessful);
        assertEquals(done, awaitDialogText(done));
        answerDialog();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aFullSyncPostsADeletedOrderButNotADraft() throws Exception {
        order(-1, "A1", 20240105, 100, 80, 0); // a draft (State 0): only a send posts it
        order(-2, "D2", 20240110, 50, 40, 1); // deleted (State 1): step 203 posts it
        SyncTestBase.runSync(SyncTestBase.openSync());
        java.util.List<Object> numbers = new java.util.ArrayList<>();
        // Collects NumberOrder from every row of the server's ord_Order table, including the rows
        // it held before the sync.
        for (java.util.Map<String, Object> row : StubServer.store().table("ord_Order").rows) numbers.add(row.get("NumberOrder"));
        assertTrue(numbers.contains("D2"));
        assertFalse(numbers.contains("A1"));
    }

    /** Runs the main looper until the dialog on top shows the text (at most 20 s); returns the text shown. */
    private static String awaitDialogText(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // The comparison is written text.equals(dialogText()) because dialogText() is null while
        // no dialog with a message exists; the loop keeps idling in that case.
        while (!text.equals(dialogText()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return dialogText();
    }

    private static String dialogText() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown yet or the latest one has no standard message view.
        android.widget.TextView message = d == null ? null : d.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
