/*
 * Robolectric tests of the orders list page opened with extras that hold a register id and a
 * controller type. They check the list's rows, the footer count and sum, select-all, search by
 * number, the distributor filter in the right sidebar, the reorder action, and the text and colour
 * of a row. Each test builds the page through the base class and calls idle after actions whose
 * effect is read back. Results are read from the views or from the database through count. So the
 * synced orders 900 and 901, ride 920 and product 300 are shared state that every assertion
 * depends on.
 */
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
import sk.alsato.tanzanit.view.common.ViewButtonBox1;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;

/**
 * The Robolectric runner lets Android views, fragments and resources run on the JVM without a
 * device.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersFragmentTest extends OrdersTestBase {

    @Test
    public void registerOrdersAreListedSummedFilteredAndSelectedTogether() {
        Bundle extras = new Bundle();
        extras.putInt("PRM_REGISTER_ID", REGISTER);
        extras.putInt("PRM_CONTROLLER_TYPE", 3);
        PageActivity page = openPage(30011, extras);
        // The fragment returned by top is cast to OrdersFragment so the test can reload it
        // directly after changing the search field.
        OrdersFragment fragment = (OrdersFragment) top(page);
        RecyclerView list = page.findViewById(R.id.orders_tvData);

        // the synced orders 900 (final) and 901 (sent): 39 + 42.50
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("2", ((TextView) page.findViewById(R.id.orders_lbSumCount)).getText().toString());
        // The sum label is matched only by its prefix: 39 + 42.50 = 81.50, and the rest of its
        // text depends on number formatting.
        assertTrue(((TextView) page.findViewById(R.id.lbSumSum1)).getText().toString().startsWith("81"));

        ((CheckBox) page.findViewById(R.id.orders_btnSelectAll)).performClick();
        idle();
        // One click on select-all must check the select box of both rows.
        assertEquals(2, checkedRows(list, R.id.item_orders_btnSelect));
        // the synced order 900 is watched: its row shows the watchdog button
        assertEquals(android.view.View.VISIBLE, list.getChildAt(0).findViewById(R.id.item_orders_btnWatchDog).getVisibility());

        ((ViewFieldBox1) page.findViewById(R.id.orders_txSearchNumber)).setText("OBJ-0901");
        // The test reloads explicitly after setting the search text and then idles. Only order 901
        // matches the number, which leaves one row.
        fragment.loadData(false);
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void distributorPickedInTheSidebarFiltersTheOrders() {
        Bundle extras = new Bundle();
        extras.putInt("PRM_REGISTER_ID", REGISTER);
        extras.putInt("PRM_CONTROLLER_TYPE", 3);
        PageActivity page = openPage(30011, extras);
        ViewButtonBox1 distributor = page.findViewById(R.id.orders_btnSearchDistributor);
        distributor.button.performClick();
        idle();
        // "all distributors", then the distributors (register type 7) the sync brought: 102, which delivers both synced orders
        RecyclerView rows = page.getSupportFragmentManager().findFragmentById(R.id.right_sidebar).getView().findViewById(R.id.tvData);
        checkedRows(rows, 0);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Position 1 is distributor 102, since position 0 is the all-distributors entry. Picking
        // it writes the distributor's name into the button, and both orders still show because
        // both come from 102.
        rows.getChildAt(1).performClick();
        idle();
        assertEquals("Nemocnica Juh", distributor.getText());
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.orders_tvData)).getAdapter().getItemCount());
    }

    @Test
    public void reorderMakesALocalCorrectionOrderOfTheUndeliveredQuantities() {
        // the synced order 900 is final (4): 10 of product 300 ordered, 4 delivered in its open ride 920; a watched order is not reordered
        sql("UPDATE ord_Order SET WatchDog = 0 WHERE OrderId = 900");
        Bundle extras = new Bundle();
        extras.putInt("PRM_REGISTER_ID", REGISTER);
        extras.putInt("PRM_CONTROLLER_TYPE", 3);
        PageActivity page = openPage(30011, extras);
        ((CheckBox) page.findViewById(R.id.orders_btnSelectAll)).performClick();
        page.findViewById(R.id.orders_btnReorder).performClick();
        // Reorder asks for confirmation, and answering the dialog lets the correction order be
        // written before the database is queried.
        answerDialog();

        // The correction order points back to 900 through MasterId and is in state 2. An id of 0
        // would mean no such order was created.
        int id = count("SELECT OrderId FROM ord_Order WHERE MasterId = 900 AND State = 2");
        assertTrue(id != 0);
        // The undelivered quantity is 10 ordered minus 4 delivered in ride 920, which gives 6. It
        // must appear in both the product line and the ride product line of the new order.
        assertEquals(6, count("SELECT QuantityUnit FROM ord_Product WHERE OrderId = ? AND ProductId = 300", id));
        assertEquals(6, count("SELECT QuantityUnit FROM ord_RideProduct WHERE OrderId = ? AND ProductId = 300", id));
        assertEquals(1, count("SELECT COUNT(*) FROM ord_Register WHERE OrderId = ? AND RegisterId = 100", id));
        assertEquals(1, count("SELECT CurrencyId FROM ord_Order WHERE OrderId = ?", id)); // the app's currency (EUR)
        // After the reorder the list holds three orders: 900, 901 and the new correction order.
        assertEquals(3, ((RecyclerView) page.findViewById(R.id.orders_tvData)).getAdapter().getItemCount());
    }

    @Test
    public void aRowShowsItsRegisterAddressRidesAndStateAsTheOrderPageTitleDoes() {
        Bundle extras = new Bundle();
        extras.putInt("PRM_REGISTER_ID", REGISTER);
        extras.putInt("PRM_CONTROLLER_TYPE", 3);
        PageActivity page = openPage(30011, extras);
        RecyclerView list = page.findViewById(R.id.orders_tvData);
        checkedRows(list, 0);
        android.view.View row = list.getChildAt(0); // the synced final order 900 with its ride 920
        String name = ((TextView) row.findViewById(R.id.item_orders_lbName)).getText().toString();
        assertEquals("Lekáreň Pri radnici, Hlavná, Košice", name);
        // A zero strike-through bit means the order number is drawn without strike-through for
        // this order.
        assertEquals(0, ((TextView) row.findViewById(R.id.item_orders_lbNumber)).getPaintFlags() & android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
        assertEquals(android.view.View.VISIBLE, row.findViewById(R.id.item_orders_ivState).getVisibility());
        row.performClick();
        // Clicking the row starts the order page, whose title must equal the row's name text.
        assertEquals(name, startedPage(page).getTitle().toString());
    }

    @Test
    public void aRowShowsItsDateUserCurrencyCampaignAndTheColourOfItsState() {
        sql("INSERT INTO ord_Campaign (OrderId, CampaignId) VALUES (900, 700)"); // as a synced campaign order brings it
        Bundle extras = new Bundle();
        extras.putInt("PRM_CONTROLLER_TYPE", 3); // no register: the list as the drawer opens it
        PageActivity page = openPage(30011, extras);
        RecyclerView list = page.findViewById(R.id.orders_tvData);
        checkedRows(list, 0);
        android.view.View row = list.getChildAt(0); // the synced final order 900 of user 10, 4 of its 10 delivered
        // The expected date is three days back, formatted with an unpadded day and a two-digit
        // month.
        assertEquals(java.time.LocalDate.now().minusDays(3).format(java.time.format.DateTimeFormatter.ofPattern("d.MM.yyyy")),
                ((TextView) row.findViewById(R.id.item_orders_lbDate)).getText().toString());
        assertEquals("Novák Ján", ((TextView) row.findViewById(R.id.item_orders_lbUser)).getText().toString());
        // Only the currency suffix is checked here, not the digits of the amount.
        assertTrue(((TextView) row.findViewById(R.id.item_orders_lbAmount)).getText().toString().endsWith("EUR"));
        assertEquals("Jarná akcia", ((TextView) row.findViewById(R.id.item_orders_lbCampaign)).getText().toString());
        // final and delivered in part: blue
        assertEquals(sk.alsato.tanzanit.prefs.AppPrefs.getColor(R.color.COLOR_BLUE1), ((TextView) row.findViewById(R.id.item_orders_lbNumber)).getCurrentTextColor());
    }
}
