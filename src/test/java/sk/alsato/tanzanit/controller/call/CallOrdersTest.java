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
        activity.onBackPressed();
        idle();

        activity.onBackPressed();
        idle();
        assertTrue(top(activity) instanceof CallDefaultFragment);
        assertEquals(1, activity.call.events.size());
        leave(activity);
        assertTrue(activity.isFinishing());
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
        pick(activity, "Febrisan 10 vreciek");
        pick(activity, "Dolorin 500 mg 20 tbl");
        apply(activity);
        leave(activity);
        assertTrue(activity.isFinishing());

        activity = openBare().get();
        sk.alsato.tanzanit.f.order.OrderBalanceList lines = activity.call.events.get(0).media.balances;
        assertEquals(2, lines.size());
        assertEquals(300, lines.get(0).productId);
        assertEquals(302, lines.get(1).productId);
    }

    @Test
    public void anOrderSavedInTheCallTakesTheNextOrderNumber() {
        CallGeneralActivity activity = open().get();
        OrderFragment order = newOrder(activity);
        assertTrue(order.saveCallOrderAndCheck());
        assertEquals(1, count("SELECT COUNT(*) FROM ord_Order WHERE NumberOrder = '10000000001'"));
        assertEquals(1, count("SELECT OrderNumber2 FROM usr_UserApp"));
    }
}
