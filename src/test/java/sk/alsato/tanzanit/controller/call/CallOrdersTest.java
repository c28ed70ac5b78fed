package sk.alsato.tanzanit.controller.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.order.OrderFragment;
import sk.alsato.tanzanit.controller.order.OrderProductsFragment;
import sk.alsato.tanzanit.f.records.Person;

/** Orders inside a call: the call bar's order button, a new order, saved with the call. */
public class CallOrdersTest extends CallTestBase {

    @Test
    public void aNewOrderIsSavedWithTheCall() {
        db().execSQL("INSERT INTO usr_UserApp (UserAppId, UserId, OrderNumber1, OrderNumber2) VALUES (1, 1, 12, 4)");
        CallGeneralActivity activity = open().get();
        click(activity, R.id.btnOrder);
        assertTrue(top(activity) instanceof CallDefaultFragment);
        click(activity, R.id.orders_btnAdd);
        assertTrue(top(activity) instanceof OrderFragment);
        assertTrue("opening an order marks the call edited", activity.isEditCall);
        OrderFragment order = (OrderFragment) top(activity);
        order.openProducts();
        idle();
        Person product = new Person();
        product.id = 100;
        product.name = "Aspirin";
        product.price = 2.5;
        ((OrderProductsFragment) top(activity)).onPayloadAdded(null, payload(6, product));
        activity.onBackPressed();
        idle();

        activity.onBackPressed();
        idle();
        assertTrue(top(activity) instanceof CallDefaultFragment);
        assertEquals(1, activity.call.events.size());
        activity.onBackPressed();
        idle();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(1, count("SELECT COUNT(*) FROM call_Order co INNER JOIN ord_Order o ON o.OrderId = co.OrderId"
                + " WHERE co.CallId = " + activity.call.id + " AND o.NumberOrder = '12000000005'"));
    }

    @Test
    public void anOrderSavedInTheCallTakesTheNextOrderNumber() {
        db().execSQL("INSERT INTO usr_UserApp (UserAppId, UserId, OrderNumber1, OrderNumber2) VALUES (1, 1, 12, 4)");
        CallGeneralActivity activity = open().get();
        OrderFragment order = newOrder(activity);
        assertTrue(order.saveCallOrderAndCheck());
        assertEquals(1, count("SELECT COUNT(*) FROM ord_Order WHERE NumberOrder = '12000000005'"));
        assertEquals(5, count("SELECT OrderNumber2 FROM usr_UserApp"));
    }
}
