/*
 * Covers the rides of register 100 in two places. The first is the rides list on page 30009 with
 * its number, term and date filters. The second is the rides of the final order 900, opened from
 * its products view, where date changes, deletions and amount edits go through the stub server.
 * Server answers come back asynchronously, so waitForDialog idles the main looper until the
 * expected message appears or 20 s pass. stopServer runs after every test, including the list test
 * that never starts the server.
 */
package sk.alsato.tanzanit.controller.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.controller.sync.SyncTestBase;
import sk.alsato.tanzanit.util.DateUtils;
import sk.alsato.tanzanit.view.common.ViewBox1;
import sk.alsato.tanzanit.view.common.ViewButtonBox1;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;
import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OrdRidesFragmentTest extends OrdersTestBase {

    @Test
    public void ridesOfTheRegisterAreListedAndFilteredByNumber() {
        // the synced rides 920, 922 (order 900) and 921 (order 901) of register 100
        Bundle extras = new Bundle();
        extras.putInt("PRM_REGISTER_ID", REGISTER);
        PageActivity page = openPage(30009, extras);
        OrdRidesFragment fragment = (OrdRidesFragment) top(page);
        RecyclerView list = page.findViewById(R.id.ord_rides_tvData);
        // All three synced rides are listed before any filter is set.
        assertEquals(3, list.getAdapter().getItemCount());

        ((ViewFieldBox1) page.findViewById(R.id.ord_rides_txSearchNumber)).setText("OBJ-0901-1");
        // The list is reloaded with fetchOrders after the number is set; only the ride with that
        // number remains.
        fragment.fetchOrders();
        assertEquals(1, list.getAdapter().getItemCount());

        // the previous month's term lists the ride of the previous month
        ((ViewFieldBox1) page.findViewById(R.id.ord_rides_txSearchNumber)).setText(null);
        // Ride 921 is moved to a date one month back before the term is chosen through
        // onItemClick, so exactly one ride falls in that term.
        sql("UPDATE ord_Ride SET DateNUM = ? WHERE RideId = 921", TextUtil.toDateKey(DateUtils.addMonths(new Date(), -1)));
        fragment.onItemClick(2000, 2);
        idle();
        assertEquals(1, list.getAdapter().getItemCount());

        // a date from, then the picker's Clear: the rides are no longer limited by that date
        fragment.onPayloadAdded(null, payload(2, new GregorianCalendar(2099, 0, 1).getTime()));
        ((ViewButtonBox1) page.findViewById(R.id.ord_rides_btnSearchDateFrom)).button.performClick();
        idle();
        // A date from in 2099 would exclude every synced ride; Clear in the picker must drop it,
        // so the reload below brings all three back.
        page.findViewById(R.id.btnClearDate).performClick();
        idle();
        fragment.fetchOrders();
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /** The synced final order 900, not yet delivered in full, with its ride 920: the rides button of its box in the products opens them. */
    private static PageActivity openRidesOfAFinalOrder() throws Exception {
        // The server is started before the page opens because the ride actions of these tests call
        // it.
        serve();
        Bundle extras = new Bundle();
        extras.putInt("PRM_REGISTER_ID", REGISTER);
        extras.putInt("PRM_ORDER_ID", 900);
        extras.putInt("PRM_CONTROLLER_TYPE", 1);
        PageActivity page = openPage(30010, extras);
        ((OrderFragment) top(page)).openProducts();
        idle();
        RecyclerView products = page.findViewById(R.id.order_products_vData);
        // The first laid-out product row is order 900's product; the secondary button of its order
        // box opens the order's rides.
        checkedRows(products, 0);
        ((ViewBox1) products.getChildAt(0).findViewById(R.id.item_order_products_cell7_boxOrder)).secondaryButton.performClick();
        idle();
        return page;
    }

    /** The first ride's date button, yes to the question, then the date picked in the sidebar; waits for the server's answer. */
    private static Button changeFirstRideDate(PageActivity page, String answer) throws Exception {
        RecyclerView list = page.findViewById(R.id.order_rides_tvData);
        checkedRows(list, 0);
        // The first ride's date button asks a question that answerDialog confirms; the presenter
        // then gets the date as a payload under key 1, as if it had been picked in the sidebar.
        // The button is looked up again after the rows are laid out, so it shows the date that the
        // list now holds.
        list.getChildAt(0).findViewById(R.id.item_order_rides_cell1_btnDate1).performClick();
        answerDialog();
        ((OrderPresenter) top(page)).onPayloadAdded(null, payload(1, new GregorianCalendar(2099, 1, 20).getTime()));
        waitForDialog(answer);
        checkedRows(list, 0);
        return list.getChildAt(0).findViewById(R.id.item_order_rides_cell1_btnDate1);
    }

    /**
     * Polls every 20 ms for at most 20 s; when the expected text never comes, the final assertion
     * reports the message seen last.
     */
    private static void waitForDialog(String answer) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!answer.equals(dialogText()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(answer, dialogText());
    }

    private static String dialogText() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d == null ? null : d.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void rideDateOfAFinalOrderIsChangedAndSavedThroughTheServer() throws Exception {
        PageActivity page = openRidesOfAFinalOrder();
        // The server's ServerTime for order 900 is read before the change so the test can show
        // that the server recorded a new change time.
        Object before = StubServer.store().table("ord_Order").find("OrderId", 900).get("ServerTime");
        Button date = changeFirstRideDate(page, page.getString(R.string.OrderRide_ChangeDataSuccessful));
        // GregorianCalendar counts months from 0, so month 1 of 2099, day 20, is 20 February 2099;
        // this becomes DateNUM 20990220 locally and "20.02.2099" on the button.
        assertEquals(1, count("SELECT COUNT(*) FROM ord_Ride WHERE RideId = 920 AND DateNUM = 20990220"));
        assertNotEquals(before, StubServer.store().table("ord_Order").find("OrderId", 900).get("ServerTime"));
        assertEquals("20.02.2099", date.getText().toString());
    }

    @Test
    public void aRideDateChangedThroughTheServerHoldsAfterTheNextFullSync() throws Exception {
        PageActivity page = openRidesOfAFinalOrder();
        changeFirstRideDate(page, page.getString(R.string.OrderRide_ChangeDataSuccessful));
        // The full sync runs after the server already holds the new date, so the local ride must
        // still read 20990220 afterwards.
        SyncTestBase.runSync(SyncTestBase.openSync());
        assertEquals(page.getString(R.string.Sync_MessageFinish), SyncTestBase.dialogMessage());
        assertEquals(1, count("SELECT COUNT(*) FROM ord_Ride WHERE RideId = 920 AND DateNUM = 20990220"));
    }

    @Test
    public void rideDateOfAnOrderChangedMeanwhileOnTheServerIsPutBack() throws Exception {
        PageActivity page = openRidesOfAFinalOrder();
        // Here count returns the ride's synced date key rather than a number of rows; it is kept
        // to show that the refused change leaves this date in place.
        int synced = count("SELECT DateNUM FROM ord_Ride WHERE RideId = 920");
        // Replacing the server's ServerTime makes order 900 look changed since the sync, so the
        // date change is refused with the row-changed message. The ride keeps its synced date both
        // in the presenter's memory and in ord_Ride.
        StubServer.store().table("ord_Order").find("OrderId", 900).put("ServerTime", "/Date(1000)/");
        changeFirstRideDate(page, page.getString(R.string.Order_SaveRowChanged));
        assertEquals(synced, TextUtil.toDateKey(((OrderPresenter) top(page)).rides.get(0).startTime));
        assertEquals(1, count("SELECT COUNT(*) FROM ord_Ride WHERE RideId = 920 AND DateNUM = ?", synced));
    }

    @Test
    public void theRideNotYetDistributedShowsItsDeleteAndTheSaleOpensTheRegistersSales() throws Exception {
        PageActivity page = openRidesOfAFinalOrder();
        RecyclerView list = page.findViewById(R.id.order_rides_tvData);
        checkedRows(list, 0);
        // the synced ride 922 of order 900 (Distribution 0) can be deleted, the distributed 920 not
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.item_order_rides_cell1_btnDelete1).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.item_order_rides_cell1_btnDelete2).getVisibility());
        // The sale button starts an activity for a result, and its intent must carry the
        // register's id.
        page.findViewById(R.id.order_rides_btnSale).performClick();
        assertEquals(REGISTER, shadowOf(page).getNextStartedActivityForResult().intent.getIntExtra("PRM_REGISTER_ID", 0));
    }

    @Test
    public void aRideDeletedThroughTheServerLeavesNothingToSave() throws Exception {
        PageActivity page = openRidesOfAFinalOrder();
        RecyclerView list = page.findViewById(R.id.order_rides_tvData);
        checkedRows(list, 0);
        // The first delete button is pressed and its question answered; the second answerDialog
        // closes the success message. The page is expected to finish, and isBackAllowed refuses a
        // back step because nothing is left to save.
        list.getChildAt(0).findViewById(R.id.item_order_rides_cell1_btnDelete1).performClick();
        answerDialog();
        waitForDialog(page.getString(R.string.OrderRide_DeleteSuccessful));
        answerDialog();
        assertFalse(((OrderPresenter) top(page)).orderFragment.isBackAllowed());
        assertTrue(page.isFinishing());
    }

    /** The row of the order's product under the rides (the list holds the rides' header, the footer, then the products). */
    private static View productRow(PageActivity page) {
        // The first laid-out row that holds a product name view is returned, which skips the
        // rides' header and footer; null means no product row is laid out.
        RecyclerView list = page.findViewById(R.id.order_rides_tvData);
        checkedRows(list, 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.item_order_rides_cell2_lbName) != null) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void anOrderChangedOnTheServerSinceTheSyncIsNoticedWhenItsProductsAreEdited() throws Exception {
        PageActivity page = openRidesOfAFinalOrder();
        Store store = StubServer.store();
        // Writing order 900's own row back through upsert counts, for this test, as a change on
        // the server after the sync, so focusing an amount must bring up the row-changed message.
        store.upsert(store.table("ord_Order"), new LinkedHashMap<>(store.table("ord_Order").find("OrderId", 900)));
        // the focused amount asks the server for the order's latest change
        productRow(page).findViewById(R.id.item_order_rides_cell2_txQuantity1).requestFocus();
        idle();
        waitForDialog(page.getString(R.string.OrdRides_OrderRowChanged));
    }

    @Test
    public void theProductsOfARideAreListedAndAChangedAmountIsSavedWithTheOrder() throws Exception {
        // the synced product 300 of order 900: 10 ordered, all on ride 920
        PageActivity page = openRidesOfAFinalOrder();
        View row = productRow(page);
        assertTrue(((TextView) row.findViewById(R.id.item_order_rides_cell2_lbName)).getText().toString().startsWith("Dolorin 500 mg 20 tbl"));
        EditText amount = row.findViewById(R.id.item_order_rides_cell2_txQuantity1);
        // The amount text may carry a unit after a space; only the number before the space is
        // compared.
        assertEquals("10", amount.getText().toString().split(" ")[0]);
        amount.requestFocus();
        idle();
        amount.setText("8");
        // Clearing the focus is what hands the typed 8 to the order; the save then writes it both
        // to ord_Product and to ride 920's ord_RideProduct row.
        amount.clearFocus();
        idle();
        page.findViewById(R.id.order_rides_btnSave).performClick();
        idle();
        assertEquals(page.getString(R.string.Order_SaveSuccessful), dialogText());
        assertEquals(8, count("SELECT QuantityUnit FROM ord_Product WHERE OrderId = 900"));
        assertEquals(8, count("SELECT QuantityUnit FROM ord_RideProduct WHERE RideId = 920"));
    }

    @Test
    public void aRidePercentFocusedAndLeftLeavesTheProductAmountsOpenToInput() throws Exception {
        PageActivity page = openRidesOfAFinalOrder();
        RecyclerView list = page.findViewById(R.id.order_rides_tvData);
        ((sk.alsato.tanzanit.adapter.ItemAdapter) list.getAdapter()).clickThrottleDisabled = true; // the inputs paced as a user's
        checkedRows(list, 0);
        EditText percent = list.getChildAt(0).findViewById(R.id.item_order_rides_cell1_txValue1);
        // The ride percent is focused and left first, and the product amount typed afterwards must
        // still reach the first balance of the order.
        percent.requestFocus();
        idle();
        percent.clearFocus();
        idle();
        // then 8 of the synced 10 of product 300 on ride 920: the amount is taken
        EditText amount = productRow(page).findViewById(R.id.item_order_rides_cell2_txQuantity1);
        amount.requestFocus();
        idle();
        amount.setText("8");
        amount.clearFocus();
        idle();
        assertEquals(8.0, ((OrderPresenter) top(page)).orderFragment.orderItems.get(0).balances.get(0).quantity, 0.001);
    }
}
