package sk.alsato.tanzanit.controller.order;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;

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
    }
}
