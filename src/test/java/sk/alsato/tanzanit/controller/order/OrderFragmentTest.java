package sk.alsato.tanzanit.controller.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.LayoutInflater;

import java.util.ArrayList;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.dao2.DistributorCodeDao;
import sk.alsato.tanzanit.f.order.Order;
import sk.alsato.tanzanit.f.order.OrderBalance;
import sk.alsato.tanzanit.f.records.Person;

@RunWith(RobolectricTestRunner.class)
public class OrderFragmentTest extends OrdersTestBase {

    private static Bundle page(int orderId) {
        Bundle extras = new Bundle();
        extras.putInt("PRM_REGISTER_ID", REGISTER);
        extras.putInt("PRM_ORDER_ID", orderId);
        extras.putInt("PRM_CONTROLLER_TYPE", 1);
        return extras;
    }

    private static Person product(int id, String name, double price) {
        Person p = new Person();
        p.id = id;
        p.name = name;
        p.price = price;
        return p;
    }

    @Test
    public void newOrderWithAProductIsSavedReopenedAndDeleted() {
        PageActivity activity = openPage(30010, page(0));
        OrderFragment fragment = (OrderFragment) top(activity);
        assertEquals(REGISTER, fragment.order.registerLink.registerId);
        // the register's address is the order's: the sale button opens the sales of that address
        assertEquals(500, fragment.order.addressId);
        assertTrue(activity.findViewById(R.id.order_btnSale).isEnabled());
        fragment.onPayloadAdded(null, payload(2, new DistributorCodeDao().findById(DISTRIBUTOR_CODE)));

        fragment.openProducts();
        idle();
        OrderProductsFragment products = (OrderProductsFragment) top(activity);
        ArrayList<Person> picked = new ArrayList<>();
        picked.add(product(PRODUCT, "Dolorin 500 mg 20 tbl", 3.9));
        products.onPayloadAdded(null, payload(6, picked));
        Order item = fragment.orderItems.get(0);
        OrderBalance line = item.balances.get(0);
        products.applyProductQuantity(item, line, 4, 0, true, true);
        assertEquals(15.6, line.sum1, 0.001);
        FragmentNavigator.popBackStack(activity);
        idle();

        assertTrue(fragment.saveOrderToDb());
        assertEquals(1, count("SELECT COUNT(*) FROM ord_Order WHERE OrderId = ? AND DistributorCodeId = 1", item.id));
        assertEquals(1, count("SELECT COUNT(*) FROM ord_Register WHERE OrderId = ? AND RegisterId = 100", item.id));
        assertEquals(4, count("SELECT QuantityUnit FROM ord_Product WHERE OrderId = ? AND ProductId = 300", item.id));

        PageActivity reopened = openPage(30010, page(item.id));
        OrderFragment again = (OrderFragment) top(reopened);
        assertEquals(1, again.orderItems.size());
        assertEquals(4.0, again.orderItems.get(0).balances.get(0).quantity, 0.001);

        again.confirmDelete();
        answerDialog();
        assertEquals(0, count("SELECT COUNT(*) FROM ord_Order WHERE OrderId = ?", item.id));
        assertEquals(0, count("SELECT COUNT(*) FROM ord_Product WHERE OrderId = ?", item.id));
    }

    @Test
    public void aQuantityOrDiscountOutOfRangeIsRefused() {
        PageActivity activity = openPage(30010, page(0));
        OrderFragment fragment = (OrderFragment) top(activity);
        fragment.openProducts();
        idle();
        OrderProductsFragment products = (OrderProductsFragment) top(activity);
        products.onPayloadAdded(null, payload(6, product(PRODUCT, "Dolorin 500 mg 20 tbl", 3.9)));
        Order item = fragment.orderItems.get(0);
        OrderBalance line = item.balances.get(0);
        products.applyProductQuantity(item, line, 2, 0, true, false);

        ProductRowHolder row = new ProductRowHolder(LayoutInflater.from(activity).inflate(R.layout.item_order_products_cell4, null));
        row.product = item;
        row.orderItemData = line;
        row.quantityField.setText("-3");
        products.onProductField(row, 11002, 95028);
        assertEquals(2.0, line.quantity, 0.001);
        row.discount1Field.setText("120");
        products.onProductField(row, 11006, 95028);
        assertEquals(0.0, line.discount1, 0.001);
        row.discount1Field.setText("10");
        products.onProductField(row, 11006, 95028);
        assertEquals(7.02, line.sum2, 0.001);
    }

    @Test
    public void leavingAChangedNewOrderAsksFirstAndNoKeepsNothing() {
        PageActivity activity = openPage(30010, page(0));
        OrderFragment fragment = (OrderFragment) top(activity);
        fragment.openProducts();
        idle();
        OrderProductsFragment products = (OrderProductsFragment) top(activity);
        products.onPayloadAdded(null, payload(6, product(PRODUCT, "Dolorin 500 mg 20 tbl", 3.9)));
        FragmentNavigator.popBackStack(activity);
        idle();

        assertFalse(fragment.isBackAllowed());
        idle();
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(2, count("SELECT COUNT(*) FROM ord_Order")); // the synced 900 and 901
    }

    @Test
    public void aCopiedOrderIsOpenedByTheListAsANewOrderAndSavedUnderNewRows() {
        Bundle extras = new Bundle();
        extras.putInt("PRM_REGISTER_ID", REGISTER);
        extras.putInt("PRM_CONTROLLER_TYPE", 3);
        PageActivity list = openPage(30011, extras);
        RecyclerView rows = list.findViewById(R.id.orders_tvData);
        checkedRows(rows, R.id.item_orders_btnSelect);
        rows.getChildAt(1).performClick(); // the synced order 901, the older one
        PageActivity original = startedPage(list);
        assertEquals(901, ((OrderFragment) top(original)).orderItems.get(0).id);

        original.findViewById(R.id.order_btnCopy).performClick();
        answerDialog();
        assertEquals(60006, shadowOf(original).getResultCode());
        shadowOf(list).receiveResult(original.getIntent(), 60006, shadowOf(original).getResultIntent());
        idle();
        PageActivity copy = startedPage(list);
        OrderFragment fragment = (OrderFragment) top(copy);
        assertEquals(REGISTER, fragment.order.registerLink.registerId);
        fragment.openProducts();
        idle();
        OrderProductsFragment products = (OrderProductsFragment) top(copy);
        products.onPayloadAdded(null, payload(6, product(PRODUCT, "Dolorin 500 mg 20 tbl", 3.9)));
        FragmentNavigator.popBackStack(copy);
        idle();
        assertTrue(fragment.saveOrderToDb());
        assertEquals(1, count("SELECT COUNT(*) FROM ord_Order a JOIN ord_Register r ON r.OrderId = a.OrderId WHERE a.OrderId NOT IN (900, 901) AND r.RegisterId = 100"));
        assertEquals(5, count("SELECT QuantityUnit FROM ord_Product WHERE OrderId = 901"));
    }
}
