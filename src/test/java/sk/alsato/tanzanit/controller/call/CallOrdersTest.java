/*
 * Robolectric tests of orders made inside a call. An order is opened from the call's order button
 * or with newOrder, products are picked on its products view, and the order is then checked on its
 * page, in the orders list, in call.events and in the ord_ and call_Order tables once the call is
 * left. Reopening the call with openBare loads the stored order, so stored product lines and sums
 * can be checked. laidOut measures and lays out a RecyclerView so that its rows are bound,
 * retrying while they load off the main thread.
 */
package sk.alsato.tanzanit.controller.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.order.OrderFragment;

/** Orders inside a call: the call bar's order button, a new order, saved with the call. */
public class CallOrdersTest extends CallTestBase {

    @Test
    public void aNewOrderWithAProductIsSavedWithTheCall() {
        CallGeneralActivity activity = open().get();
        // The order button shows the call's orders list, from which orders_btnAdd opens a new
        // order.
        click(activity, R.id.btnOrder);
        assertTrue(top(activity) instanceof CallDefaultFragment);
        click(activity, R.id.orders_btnAdd);
        assertTrue(top(activity) instanceof OrderFragment);
        assertTrue("opening an order marks the call edited", activity.isEditCall);
        OrderFragment order = (OrderFragment) top(activity);
        order.openProducts();
        idle();
        click(activity, R.id.order_products_btnAdd);
        pick(activity, "Dolorin 500 mg 20 tbl");
        apply(activity);
        // The first back leaves the products view and the second leaves the order, returning to
        // the orders list.
        activity.onBackPressed();
        idle();

        activity.onBackPressed();
        idle();
        assertTrue(top(activity) instanceof CallDefaultFragment);
        // The order is held in call.events until the call is saved.
        assertEquals(1, activity.call.events.size());
        leave(activity);
        assertTrue(activity.isFinishing());
        // The joins tie the call's order to product 300 and register 100 in one row.
        assertEquals(1, count("SELECT COUNT(*) FROM call_Order co INNER JOIN ord_Order o ON o.OrderId = co.OrderId"
                + " INNER JOIN ord_Product p ON p.OrderId = o.OrderId AND p.ProductId = 300"
                + " INNER JOIN ord_Register r ON r.OrderId = o.OrderId AND r.RegisterId = 100"
                + " WHERE co.CallId = " + activity.call.id));
    }

    @Test
    public void aCallWhoseOrderHasTwoProductsOpensAgainWithTheLinesByName() {
        CallGeneralActivity activity = open().get();
        click(activity, R.id.btnOrder);
        click(activity, R.id.orders_btnAdd);
        ((OrderFragment) top(activity)).openProducts();
        idle();
        click(activity, R.id.order_products_btnAdd);
        // Picked in the order Febrisan, then Dolorin. On reopening, the lines come back as 300
        // then 302, that is by name with Dolorin first, not by pick order.
        pick(activity, "Febrisan 10 vreciek");
        pick(activity, "Dolorin 500 mg 20 tbl");
        apply(activity);
        leave(activity);
        assertTrue(activity.isFinishing());

        activity = openBare().get();
        // The reopened order's product lines are the balances of the call's first event.
        sk.alsato.tanzanit.f.order.OrderBalanceList lines = activity.call.events.get(0).media.balances;
        assertEquals(2, lines.size());
        assertEquals(300, lines.get(0).productId);
        assertEquals(302, lines.get(1).productId);
    }

    @Test
    public void anOrderSavedInTheCallTakesTheNextOrderNumber() {
        CallGeneralActivity activity = open().get();
        OrderFragment order = newOrder(activity);
        // Saving the order in the call gives it the next order number.
        assertTrue(order.saveCallOrderAndCheck());
        assertEquals(1, count("SELECT COUNT(*) FROM ord_Order WHERE NumberOrder = '10000000001'"));
        // count reads the first column, so this reads the OrderNumber2 counter itself, which is 1
        // after one saved order.
        assertEquals(1, count("SELECT OrderNumber2 FROM usr_UserApp"));
    }

    @Test
    public void aNewOrderInTheCallNamesItsRegisterAndAddressOnThePageAndInTheList() {
        CallGeneralActivity activity = open().get();
        newOrder(activity);
        // The register button shows the register name followed by its address.
        String line = ((sk.alsato.tanzanit.view.common.ViewButtonBox1) activity.findViewById(R.id.order_btnRegisterName)).button.getText().toString();
        assertTrue(line, line.startsWith("Lek\u00e1re\u0148 Pri radnici") && line.endsWith(", Hlavn\u00e1, Ko\u0161ice"));
        activity.onBackPressed();
        idle();
        String row = "Lek\u00e1re\u0148 Pri radnici, Hlavn\u00e1, Ko\u0161ice";
        // Polls up to 10 rounds until the list shows the row with the register and address.
        for (int i = 0; i < 10 && !shows(laidOut(activity, R.id.orders_tvData), row); i++) {
            pause(); // the list reloads its rows off the main thread
            idle();
        }
        assertTrue(shows(laidOut(activity, R.id.orders_tvData), row));
        // its row as the reopened call shows it: not struck through as deleted, with today's date, the user and its ride
        android.view.View listed = laidOut(activity, R.id.orders_tvData).getChildAt(0);
        android.widget.TextView number = listed.findViewById(R.id.item_orders_lbNumber);
        // A clear strike-through flag means the row is not shown as deleted.
        assertEquals(0, number.getPaintFlags() & android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
        // The date is today's, formatted as d.MM.yyyy.
        assertEquals(d.a.a.util.TextUtil.formatDate(new java.util.Date(), "d.MM.yyyy", ""), ((android.widget.TextView) listed.findViewById(R.id.item_orders_lbDate)).getText().toString());
        assertEquals("Nov\u00e1k J\u00e1n", ((android.widget.TextView) listed.findViewById(R.id.item_orders_lbUser)).getText().toString());
        assertEquals("1 / 0", ((android.widget.TextView) listed.findViewById(R.id.item_orders_lbCountRide)).getText().toString());
    }

    @Test
    public void aReopenedCallsOrderShowsItsProductsSumOnTheProductsView() {
        CallGeneralActivity activity = open().get();
        OrderFragment order = newOrder(activity);
        order.openProducts();
        idle();
        // The first product line of the first order item gets quantity 10 through the products
        // fragment.
        sk.alsato.tanzanit.f.order.Order item = order.orderItems.get(0);
        ((sk.alsato.tanzanit.controller.order.OrderProductsFragment) top(activity)).applyProductQuantity(item, item.balances.get(0), 10, 0, true, true);
        leave(activity);
        assertTrue(activity.isFinishing());

        activity = openBare().get();
        click(activity, R.id.btnOrder);
        androidx.recyclerview.widget.RecyclerView list = laidOut(activity, R.id.orders_tvData);
        // Waits before the tap, since the list accepts one tap in 500 ms.
        pause();
        list.getChildAt(0).performClick();
        idle();
        ((OrderFragment) top(activity)).openProducts();
        idle();
        // Dolorin 10 at 3,90: 39,00 on the products' sums
        list = laidOut(activity, R.id.order_products_vData);
        assertTrue(shows(list.findViewById(R.id.item_order_products_cell5_lbSum1), d.a.a.util.TextUtil.formatNumber(39.0, 2)));
    }

    /** The list of the given id, laid out so that its rows are bound, once it has rows (they load off the main thread). */
    private static androidx.recyclerview.widget.RecyclerView laidOut(CallGeneralActivity activity, int id) {
        // Up to 10 rounds: each round measures the list exactly at 1000 × 4000 px and lays it out
        // so that rows are bound. It stops at the first row and returns the list even if it is
        // still empty.
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(id);
        for (int i = 0; i < 10; i++) {
            list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 4000);
            if (list.getChildCount() > 0) break;
            pause();
            idle();
        }
        return list;
    }
}
