package sk.alsato.tanzanit.controller.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.util.DateUtils;
import sk.alsato.tanzanit.view.common.ViewBox1;
import sk.alsato.tanzanit.view.common.ViewButtonBox1;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OrdRidesFragmentTest extends OrdersTestBase {

    private static void ride(int rideId, int orderId, String number, int date) {
        sql("INSERT INTO ord_Ride (RideId, OrderId, NumberRide, DateNUM, State, Distribution, Quantity, Feedback) VALUES (?, ?, ?, ?, 0, 0, 5, 0)",
                rideId, orderId, number, date);
    }

    @Test
    public void ridesOfTheRegisterAreListedAndFilteredByNumber() {
        ride(-11, -1, "A1-1", 20240105);
        ride(-12, -1, "A1-2", 20240120);
        ride(-13, -2, "B2-1", 20240110);
        Bundle extras = new Bundle();
        extras.putInt("PRM_REGISTER_ID", 7);
        PageActivity page = openPage(30009, extras);
        OrdRidesFragment fragment = (OrdRidesFragment) top(page);
        RecyclerView list = page.findViewById(R.id.ord_rides_tvData);
        assertEquals(3, list.getAdapter().getItemCount());

        ((ViewFieldBox1) page.findViewById(R.id.ord_rides_txSearchNumber)).setText("B2-1");
        fragment.fetchOrders();
        assertEquals(1, list.getAdapter().getItemCount());

        // the previous month's term lists the ride of the previous month
        ((ViewFieldBox1) page.findViewById(R.id.ord_rides_txSearchNumber)).setText(null);
        sql("UPDATE ord_Ride SET DateNUM = ? WHERE RideId = -12", TextUtil.toDateKey(DateUtils.addMonths(new Date(), -1)));
        fragment.onItemClick(2000, 2);
        idle();
        assertEquals(1, list.getAdapter().getItemCount());

        // a date from, then the picker's Clear: the rides are no longer limited by that date
        fragment.onPayloadAdded(null, payload(2, new GregorianCalendar(2099, 0, 1).getTime()));
        ((ViewButtonBox1) page.findViewById(R.id.ord_rides_btnSearchDateFrom)).button.performClick();
        idle();
        page.findViewById(R.id.btnClearDate).performClick();
        idle();
        fragment.fetchOrders();
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /** Final order 501 of user 10, not yet delivered, with ride 601 on 10.01.2099: the rides button of its box in the products opens them. */
    private static PageActivity openRidesOfAFinalOrder() throws Exception {
        serve(8467);
        order(501, "F1", 20240105, 100, 80, 4);
        sql("UPDATE ord_Order SET UserId = 10, RideQuantity = 5 WHERE OrderId = 501");
        sql("INSERT INTO ord_Ride (RideId, OrderId, NumberRide, Date, DateNUM, State, Distribution, Quantity, Feedback) VALUES (601, 501, 'F1-1', '2099-01-10', 20990110, 0, 0, 5, 0)");
        Bundle extras = new Bundle();
        extras.putInt("PRM_REGISTER_ID", 7);
        extras.putInt("PRM_ORDER_ID", 501);
        extras.putInt("PRM_CONTROLLER_TYPE", 1);
        PageActivity page = openPage(30010, extras);
        ((OrderFragment) top(page)).openProducts();
        idle();
        RecyclerView products = page.findViewById(R.id.order_products_vData);
        checkedRows(products, 0);
        ((ViewBox1) products.getChildAt(0).findViewById(R.id.item_order_products_cell7_boxOrder)).secondaryButton.performClick();
        idle();
        return page;
    }

    /** The first ride's date button, yes to the question, then the date picked in the sidebar; waits for the server's answer. */
    private static Button changeFirstRideDate(PageActivity page, String answer) throws Exception {
        RecyclerView list = page.findViewById(R.id.order_rides_tvData);
        checkedRows(list, 0);
        list.getChildAt(0).findViewById(R.id.item_order_rides_cell1_btnDate1).performClick();
        answerDialog();
        ((OrderPresenter) top(page)).onPayloadAdded(null, payload(1, new GregorianCalendar(2099, 1, 20).getTime()));
        waitForDialog(answer);
        checkedRows(list, 0);
        return list.getChildAt(0).findViewById(R.id.item_order_rides_cell1_btnDate1);
    }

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
        Button date = changeFirstRideDate(page, page.getString(R.string.OrderRide_ChangeDataSuccessful));
        assertEquals(1, count("SELECT COUNT(*) FROM ord_Ride WHERE RideId = 601 AND DateNUM = 20990220"));
        assertNotNull(StubServer.store().table("ord_Order").find("OrderId", 501));
        assertEquals("20.02.2099", date.getText().toString());
    }

    @Test
    public void rideDateOfAnOrderChangedMeanwhileOnTheServerIsPutBack() throws Exception {
        PageActivity page = openRidesOfAFinalOrder();
        Map<String, Object> theirs = new HashMap<>();
        theirs.put("OrderId", 501L);
        theirs.put("ServerTime", "/Date(1000)/");
        StubServer.store().table("ord_Order").rows.add(theirs);
        changeFirstRideDate(page, page.getString(R.string.Order_SaveRowChanged));
        assertEquals(20990110, TextUtil.toDateKey(((OrderPresenter) top(page)).rides.get(0).startTime));
        assertEquals(1, count("SELECT COUNT(*) FROM ord_Ride WHERE RideId = 601 AND DateNUM = 20990110"));
    }

    @Test
    public void aRideDeletedThroughTheServerLeavesNothingToSave() throws Exception {
        PageActivity page = openRidesOfAFinalOrder();
        RecyclerView list = page.findViewById(R.id.order_rides_tvData);
        checkedRows(list, 0);
        list.getChildAt(0).findViewById(R.id.item_order_rides_cell1_btnDelete1).performClick();
        answerDialog();
        waitForDialog(page.getString(R.string.OrderRide_DeleteSuccessful));
        answerDialog();
        assertFalse(((OrderPresenter) top(page)).orderFragment.isBackAllowed());
        assertTrue(page.isFinishing());
    }
}
