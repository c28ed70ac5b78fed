package sk.alsato.tanzanit.controller.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;

@RunWith(RobolectricTestRunner.class)
public class OrdersFragmentTest extends OrdersTestBase {

    @Test
    public void registerOrdersAreListedSummedFilteredAndSelectedTogether() {
        order(-3, "C3", 20240111, 10, 10, 1); // deleted orders are never listed
        Bundle extras = new Bundle();
        extras.putInt("PRM_REGISTER_ID", 7);
        extras.putInt("PRM_CONTROLLER_TYPE", 3);
        PageActivity page = openPage(30011, extras);
        OrdersFragment fragment = (OrdersFragment) top(page);
        RecyclerView list = page.findViewById(R.id.orders_tvData);

        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("2", ((TextView) page.findViewById(R.id.orders_lbSumCount)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.lbSumSum1)).getText().toString().startsWith("150"));

        ((CheckBox) page.findViewById(R.id.orders_btnSelectAll)).performClick();
        idle();
        assertEquals(2, checkedRows(list, R.id.item_orders_btnSelect));

        ((ViewFieldBox1) page.findViewById(R.id.orders_txSearchNumber)).setText("B2");
        fragment.loadData(false);
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void reorderMakesALocalCorrectionOrderOfTheUndeliveredQuantities() {
        // order 501 came back from the server final (4): 10 ordered, 6 delivered in its open ride
        order(501, "F5", 20240112, 100, 80, 4);
        sql("UPDATE ord_Order SET RideQuantity = 10, RideFeedback = 6 WHERE OrderId = 501");
        sql("INSERT INTO ord_Product (OrderId, ProductId, QuantityUnit) VALUES (501, 100, 10)");
        sql("INSERT INTO ord_Ride (RideId, OrderId, Distribution, State, Quantity, Feedback) VALUES (601, 501, 1, 0, 10, 6)");
        sql("INSERT INTO ord_RideProduct (RideId, OrderId, ProductId, QuantityUnit, FeedbackUnit) VALUES (601, 501, 100, 10, 6)");
        sql("INSERT INTO usr_UserApp (UserAppId, UserId) VALUES (1, 1)"); // numbers the correction
        Bundle extras = new Bundle();
        extras.putInt("PRM_REGISTER_ID", 7);
        extras.putInt("PRM_CONTROLLER_TYPE", 3);
        PageActivity page = openPage(30011, extras);
        ((CheckBox) page.findViewById(R.id.orders_btnSelectAll)).performClick();
        page.findViewById(R.id.orders_btnReorder).performClick();
        answerDialog();

        int id = count("SELECT OrderId FROM ord_Order WHERE MasterId = 501 AND State = 2");
        assertTrue(id != 0);
        assertEquals(4, count("SELECT QuantityUnit FROM ord_Product WHERE OrderId = ? AND ProductId = 100", id));
        assertEquals(4, count("SELECT QuantityUnit FROM ord_RideProduct WHERE OrderId = ? AND ProductId = 100", id));
        assertEquals(1, count("SELECT COUNT(*) FROM ord_Register WHERE OrderId = ? AND RegisterId = 7", id));
        assertEquals(4, ((RecyclerView) page.findViewById(R.id.orders_tvData)).getAdapter().getItemCount());
    }
}
