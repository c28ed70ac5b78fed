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
}
