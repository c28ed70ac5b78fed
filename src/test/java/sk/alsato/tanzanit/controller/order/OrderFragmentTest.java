/*
 * Exercises the order page 30010 for register 100 from end to end. It covers adding lines,
 * refusing out-of-range input, the question on leaving, copying an order from the list and picking
 * a register. It also covers the date picker, saving, reopening, editing and deleting, the
 * register plan, line discounts and their sums, stock, and sending an empty order. The helpers
 * build an order either through the sidebar pickers or through payloads handed to the fragments.
 * Checks read the local tables through count and the views through shows. Taps closer together
 * than the app's 500 ms guard are spaced with sleeps or made with an adapter's click throttle
 * turned off.
 */
package sk.alsato.tanzanit.controller.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.LayoutInflater;


import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.controller.sync.SyncTestBase;
import sk.alsato.tanzanit.view.common.ViewBox1;
import sk.alsato.tanzanit.view.common.ViewButtonBox1;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;
import sk.alsato.tanzanit.view.common.ViewFieldBox2;
import sk.alsato.tanzanit.dao2.DistributorCodeDao;
import sk.alsato.tanzanit.f.order.Order;
import sk.alsato.tanzanit.f.order.OrderBalance;
import sk.alsato.tanzanit.f.records.Person;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OrderFragmentTest extends OrdersTestBase {

    /**
     * Extras for page 30010: register 100, the order id (0 for a new order, a saved id to reopen
     * one) and controller type 1.
     */
    private static Bundle page(int orderId) {
        Bundle extras = new Bundle();
        extras.putInt("PRM_REGISTER_ID", REGISTER);
        extras.putInt("PRM_ORDER_ID", orderId);
        extras.putInt("PRM_CONTROLLER_TYPE", 1);
        return extras;
    }

    /**
     * Fills only the id, the name and the price, the fields these tests set on a picked product.
     */
    private static Person product(int id, String name, double price) {
        Person p = new Person();
        p.id = id;
        p.name = name;
        p.price = price;
        return p;
    }

    /** The products view of the order page, with Dolorin 500 mg 20 tbl picked in its sidebar. */
    private static OrderProductsFragment addDolorin(PageActivity activity, OrderFragment fragment) {
        // Opens the products view and hands in product 300 at 3.90 as a payload under key 6; the
        // fragment returned is the one on top after the view opens.
        fragment.openProducts();
        idle();
        OrderProductsFragment products = (OrderProductsFragment) top(activity);
        products.onPayloadAdded(null, payload(6, product(PRODUCT, "Dolorin 500 mg 20 tbl", 3.9)));
        return products;
    }

    /** A new order for D100 and Horváth with one Dolorin line of the given pieces and line discount. */
    private Order discountedDolorin(PageActivity activity, OrderFragment fragment, int pieces, String percent) throws Exception {
        ((ViewButtonBox1) activity.findViewById(R.id.order_btnDistributorCode)).button.performClick();
        idle();
        // Picks the distributor row showing D100 and then a person row from the sidebar. It adds
        // one line of product 300 and sets its pieces. The percent is then run through a
        // ProductRowHolder inflated on its own, and the products view is popped so the order
        // fragment is back on top.
        clickRow(sidebar(activity), "D100");
        // The pause keeps the person button's click more than 500 ms after the row click before
        // it.
        Thread.sleep(510);
        ((ViewFieldBox2) activity.findViewById(R.id.order_txPersonName)).selectButton.performClick();
        idle();
        clickRow(sidebar(activity), "Horv");
        OrderProductsFragment products = addDolorin(activity, fragment);
        Order item = fragment.orderItems.get(0);
        products.applyProductQuantity(item, item.balances.get(0), pieces, 0, true, false);
        // The holder is inflated outside the list and bound to the order and its line by hand, so
        // onProductField reads the typed percent from it without any row being laid out.
        ProductRowHolder row = new ProductRowHolder(LayoutInflater.from(activity).inflate(R.layout.item_order_products_cell4, null));
        row.order = item;
        row.orderItemData = item.balances.get(0);
        row.discount1Field.setText(percent);
        products.onProductField(row, 11006, 95028);
        FragmentNavigator.popBackStack(activity);
        idle();
        return item;
    }

    @Test
    public void aQuantityOrDiscountOutOfRangeIsRefused() {
        PageActivity activity = openPage(30010, page(0));
        OrderFragment fragment = (OrderFragment) top(activity);
        OrderProductsFragment products = addDolorin(activity, fragment);
        Order item = fragment.orderItems.get(0);
        OrderBalance line = item.balances.get(0);
        // The line starts at 2 pieces, so each refused input below shows up as no change.
        products.applyProductQuantity(item, line, 2, 0, true, false);

        ProductRowHolder row = new ProductRowHolder(LayoutInflater.from(activity).inflate(R.layout.item_order_products_cell4, null));
        row.order = item;
        row.orderItemData = line;
        // A negative quantity is refused, and the quantity stays at 2.
        row.quantityField.setText("-3");
        products.onProductField(row, 11002, 95028);
        assertEquals(2.0, line.quantity, 0.001);
        // A discount of 120 % is refused, which leaves 0. Then 10 % is taken: 2 x 3.90 = 7.80, and
        // less 10 % gives a sum2 of 7.02.
        row.discount1Field.setText("120");
        products.onProductField(row, 11006, 95028);
        assertEquals(0.0, line.discount1, 0.001);
        row.discount1Field.setText("10");
        products.onProductField(row, 11006, 95028);
        assertEquals(7.02, line.sum2, 0.001);
    }

    @Test
    public void aQuantityTypedInARowAndDoneIsTakenWithoutRebuildingDuringTheLayout() {
        PageActivity activity = openPage(30010, page(0));
        OrderFragment fragment = (OrderFragment) top(activity);
        addDolorin(activity, fragment);
        RecyclerView rows = activity.findViewById(R.id.order_products_vData);
        android.widget.EditText quantity = (android.widget.EditText) cell(rows, R.id.item_order_products_cell4_txQuantity);
        // The focused field gets 3 and the done key; the rows are laid out again right after, and
        // that must not undo the typed amount.
        quantity.requestFocus();
        quantity.setText("3");
        quantity.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        checkedRows(rows, 0); // the rows are laid out again: the field loses its focus meanwhile
        idle();
        assertEquals(3.0, fragment.orderItems.get(0).balances.get(0).quantity, 0.001);
    }

    @Test
    public void leavingAChangedNewOrderAsksFirstAndNoKeepsNothing() {
        PageActivity activity = openPage(30010, page(0));
        OrderFragment fragment = (OrderFragment) top(activity);
        addDolorin(activity, fragment);
        // After a line is added, leaving the order must bring up a question; answering no finishes
        // the page without saving, so only the two synced orders remain.
        FragmentNavigator.popBackStack(activity);
        idle();

        assertFalse(fragment.isBackAllowed());
        idle();
        // The latest dialog is the question raised by isBackAllowed, and its negative button is
        // the answer no.
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(2, count("SELECT COUNT(*) FROM ord_Order")); // the synced 900 and 901
    }

    @Test
    public void aCopiedOrderIsOpenedByTheListAsANewOrderAndSavedUnderNewRows() throws Exception {
        Bundle extras = new Bundle();
        extras.putInt("PRM_CONTROLLER_TYPE", 3); // no register: the list as the drawer opens it
        PageActivity list = openPage(30011, extras);
        RecyclerView rows = list.findViewById(R.id.orders_tvData);
        checkedRows(rows, R.id.item_orders_btnSelect);
        rows.getChildAt(1).performClick(); // the synced order 901, the older one
        PageActivity original = startedPage(list);
        assertEquals(901, ((OrderFragment) top(original)).orderItems.get(0).id);
        // the synced ord_Register row's address: the sale button opens the sales there
        Thread.sleep(510);
        original.findViewById(R.id.order_btnSale).performClick();
        PageActivity sales = startedPage(original);
        assertTrue(top(sales) instanceof sk.alsato.tanzanit.controller.sale.SaleListFragment);
        assertEquals(500, sales.getIntent().getIntExtra("PRM_ADDRESS_ID", 0));

        // Copy and its question make the page finish with result 60006; the list is then handed
        // that result as the system would hand it, and it starts the copy as a new order of
        // register 100.
        original.findViewById(R.id.order_btnCopy).performClick();
        answerDialog();
        assertEquals(60006, shadowOf(original).getResultCode());
        shadowOf(list).receiveResult(original.getIntent(), 60006, shadowOf(original).getResultIntent());
        idle();
        PageActivity copy = startedPage(list);
        OrderFragment fragment = (OrderFragment) top(copy);
        assertEquals(REGISTER, fragment.order.registerLink.registerId);
        // The title is passed as the assertion message, so a failure shows the actual title.
        assertTrue(String.valueOf(copy.getTitle()), String.valueOf(copy.getTitle()).startsWith("Lekáreň Pri radnici, Hlavná"));
        addDolorin(copy, fragment);
        FragmentNavigator.popBackStack(copy);
        idle();
        assertTrue(fragment.saveOrderToDb());
        assertEquals(1, count("SELECT COUNT(*) FROM ord_Order a JOIN ord_Register r ON r.OrderId = a.OrderId WHERE a.OrderId NOT IN (900, 901) AND r.RegisterId = 100"));
        // Only one order is numbered OBJ-0901, the original 901, so the copy was saved under a new
        // number and 901 still holds its 5 pieces.
        assertEquals(1, count("SELECT COUNT(*) FROM ord_Order WHERE NumberOrder = 'OBJ-0901'")); // the copy numbered anew
        assertEquals(5, count("SELECT QuantityUnit FROM ord_Product WHERE OrderId = 901"));
    }

    /**
     * Searches the view tree depth first and returns true at the first TextView whose text
     * contains the string; other views are only descended into.
     */
    private static boolean shows(android.view.View view, String s) {
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().contains(s)) return true;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), s)) return true;
            }
        }
        return false;
    }

    @Test
    public void aRegisterPickedForANewOrderBringsItsAddressAndTheSalesThere() throws Exception {
        PageActivity activity = newOrderPickingARegister();
        OrderFragment fragment = (OrderFragment) top(activity);
        RightFragment right = (RightFragment) activity.getSupportFragmentManager().findFragmentById(R.id.right_sidebar);
        RecyclerView registers = right.getView().findViewById(R.id.tvData);
        ((ItemAdapter) registers.getAdapter()).clickThrottleDisabled = true;
        // The throttle is turned off so the register row can be clicked right after the picker
        // opened.
        checkedRows(registers, 0);
        for (int i = 0; i < registers.getChildCount(); i++) {
            // The register row is chosen by the text it shows, not by its position, so the order
            // in which registers are listed does not matter.
            if (shows(registers.getChildAt(i), "Pri radnici")) {
                registers.getChildAt(i).performClick();
                break;
            }
        }
        idle();
        assertEquals(REGISTER, fragment.order.registerLink.registerId);
        // Picking register 100 also sets the order's address to 500, which the sale button then
        // uses.
        assertEquals(500, fragment.order.addressId);

        Thread.sleep(510);
        activity.findViewById(R.id.order_btnSale).performClick();
        PageActivity sales = startedPage(activity);
        assertTrue(top(sales) instanceof sk.alsato.tanzanit.controller.sale.SaleListFragment);
        // Polls up to 100 times at 20 ms, about 2 s, until the sales list shows 156 with two
        // decimals; the assertion after the loop fails if it never appears.
        for (int i = 0; i < 100 && !shows(sales.findViewById(R.id.content_frame), d.a.a.util.TextUtil.formatNumberWithUnit(156, 2, "")); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(shows(sales.findViewById(R.id.content_frame), d.a.a.util.TextUtil.formatNumberWithUnit(156, 2, "")));
    }

    /** A new order's page (from the list) with the register picker opened in its sidebar. */
    private PageActivity newOrderPickingARegister() throws Exception {
        // No register id is put in the extras, so the register has to be picked on the page.
        Bundle extras = new Bundle();
        extras.putInt("PRM_ORDER_ID", 0);
        extras.putInt("PRM_CONTROLLER_TYPE", 1);
        PageActivity activity = openPage(30010, extras);
        // The pause keeps the register button's click more than 500 ms after the page opened.
        Thread.sleep(510);
        ((ViewButtonBox1) activity.findViewById(R.id.order_btnRegisterName)).button.performClick();
        idle();
        return activity;
    }

    /** The sidebar's list, laid out. */
    private static RecyclerView sidebar(PageActivity activity) {
        // Turns off the click throttle and lays out the rows, so the callers can click rows right
        // after the sidebar opens.
        RightFragment right = (RightFragment) activity.getSupportFragmentManager().findFragmentById(R.id.right_sidebar);
        RecyclerView list = right.getView().findViewById(R.id.tvData);
        ((ItemAdapter) list.getAdapter()).clickThrottleDisabled = true;
        checkedRows(list, 0);
        return list;
    }

    /** Clicks the first row of the list that shows the text; fails when none does. */
    private static void clickRow(RecyclerView list, String text) throws InterruptedException {
        // Every click is preceded by a 510 ms sleep, past the 500 ms guard, so successive row
        // clicks are not dropped even where the throttle is still on.
        checkedRows(list, 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                Thread.sleep(510);
                list.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The first view of the id in the laid-out rows of the list. */
    private static android.view.View cell(RecyclerView list, int id) {
        // Unlike the child helpers of the other tests, a missing id fails at once with an
        // AssertionError that names the id.
        checkedRows(list, 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View v = list.getChildAt(i).findViewById(id);
            if (v != null) return v;
        }
        throw new AssertionError("no cell " + id);
    }

    @Test
    public void anOrderSavedForAPickedRegisterReopensWithItsAddressAndSale() throws Exception {
        PageActivity activity = newOrderPickingARegister();
        OrderFragment fragment = (OrderFragment) top(activity);
        clickRow(sidebar(activity), "Pri radnici");
        addDolorin(activity, fragment);
        FragmentNavigator.popBackStack(activity);
        idle();
        assertTrue(fragment.saveOrderToDb());
        PageActivity again = openPage(30010, page(fragment.orderItems.get(0).id));
        // The reopened order keeps the picked register's address, so its sale button is enabled.
        assertTrue(again.findViewById(R.id.order_btnSale).isEnabled());
    }

    @Test
    public void aNewOrderKeepsTheAppsCurrencyOnItsRowReopenedAndOnTheServer() throws Exception {
        PageActivity activity = openPage(30010, page(0));
        OrderFragment fragment = (OrderFragment) top(activity);
        addDolorin(activity, fragment);
        FragmentNavigator.popBackStack(activity);
        idle();
        assertTrue(fragment.saveOrderToDb());
        Bundle extras = new Bundle();
        extras.putInt("PRM_CONTROLLER_TYPE", 3); // no register: the list as the drawer opens it
        RecyclerView rows = openPage(30011, extras).findViewById(R.id.orders_tvData);
        checkedRows(rows, 0); // today's new order heads it; the synced rows show "39,00 EUR"
        assertTrue(((android.widget.TextView) rows.getChildAt(0).findViewById(R.id.item_orders_lbAmount)).getText().toString().endsWith("EUR"));
        assertTrue(shows(openPage(30010, page(fragment.orderItems.get(0).id)).findViewById(R.id.view_order_sum_lbSum2), "EUR"));
        serve();
        try {
            SyncTestBase.runSync(SyncTestBase.openSync());
        } finally {
            StubServer.stop();
        }
        // the full sync's upload carries the client's currency (1, EUR) to the server's copy
        int id = count("SELECT OrderId FROM ord_Order WHERE OrderId NOT IN (900, 901)");
        assertEquals(1L, ((Number) StubServer.store().table("ord_Order").find("OrderId", id).get("CurrencyId")).longValue());
    }

    @Test
    public void theOrderDatePickerStartsAtTodayThenOnThePickedDate() throws Exception {
        PageActivity activity = openPage(30010, page(0));
        ((ViewButtonBox1) activity.findViewById(R.id.order_btnOrderDate)).button.performClick();
        idle();
        android.widget.CalendarView calendar = activity.findViewById(R.id.right_sidebar).findViewById(R.id.dpDateCalendar);
        // A minimum date later than 86400000 ms, 24 hours, before now means the picker starts at
        // today.
        assertTrue(calendar.getMinDate() > System.currentTimeMillis() - 86400000L);
        // a date picked for the order: the picker opens on it again
        java.util.Date date = sk.alsato.tanzanit.util.DateUtils.addDays(new java.util.Date(), 5);
        ((OrderFragment) top(activity)).onPayloadAdded(null, payload(3, date));
        // The payload under key 3 has set the order date five days ahead; the picker opened again
        // must show that day, compared by date key so the time of day does not matter.
        Thread.sleep(510);
        ((ViewButtonBox1) activity.findViewById(R.id.order_btnOrderDate)).button.performClick();
        idle();
        assertEquals(d.a.a.util.TextUtil.toDateKey(date), d.a.a.util.TextUtil.toDateKey(new java.util.Date(calendar.getDate())));
    }

    @Test
    public void aNewOrderIsMadeThroughItsPickersAndDialogsSavedReopenedEditedAndDeleted() throws Exception {
        PageActivity activity = openPage(30010, page(0));
        OrderFragment fragment = (OrderFragment) top(activity);
        // the register's address is the order's: the sale button opens the sales of that address
        assertEquals(500, fragment.order.addressId);
        // The sale button is enabled from the start because the new order already has the
        // register's address.
        assertTrue(activity.findViewById(R.id.order_btnSale).isEnabled());
        ((ViewButtonBox1) activity.findViewById(R.id.order_btnDistributorCode)).button.performClick();
        idle();
        clickRow(sidebar(activity), "D100");
        assertEquals(DISTRIBUTOR_CODE, fragment.order.distributorCodeId);
        Thread.sleep(510);
        ((ViewFieldBox2) activity.findViewById(R.id.order_txPersonName)).selectButton.performClick();
        idle();
        clickRow(sidebar(activity), "Horv");
        // The person's name is passed as the assertion message, so a failure shows what was
        // picked.
        assertTrue(fragment.order.personName, fragment.order.personName.contains("Horv"));
        ((ViewFieldBox1) activity.findViewById(R.id.order_txNote)).setText("po 10:00");

        // two products of the distributor's stock, picked together in the sidebar
        fragment.openProducts();
        idle();
        Thread.sleep(510);
        // The add button opens the picker; multiselect mode is started, two rows are clicked and
        // the mode is ended, which adds both products at once, so the order has two lines.
        activity.findViewById(R.id.order_products_btnAdd).performClick();
        idle();
        activity.findViewById(R.id.btnDataMultiselect1).performClick();
        clickRow(sidebar(activity), "20 tbl");
        clickRow(sidebar(activity), "50 tbl");
        activity.findViewById(R.id.btnDataMultiselect2).performClick();
        idle();
        OrderProductsFragment products = (OrderProductsFragment) top(activity);
        Order item = fragment.orderItems.get(0);
        assertEquals(2, item.balances.size());
        // The lines get 4 and 2 pieces; they are later found in ord_Product as products 300 and
        // 301.
        products.applyProductQuantity(item, item.balances.get(0), 4, 0, true, true);
        products.applyProductQuantity(item, item.balances.get(1), 2, 0, true, true);

        // the product's stock, its sales at the register, and the distributors that have it
        RecyclerView rows = activity.findViewById(R.id.order_products_vData);
        ((ItemAdapter) rows.getAdapter()).clickThrottleDisabled = true;
        // With the throttle off, the stock, sale and order buttons of the first laid-out row can
        // be clicked in turn.
        cell(rows, R.id.item_order_products_cell4_btnProductStock).performClick();
        idle();
        RecyclerView stock = activity.findViewById(R.id.order_stock_boxStockProducts);
        checkedRows(stock, 0);
        // The stock dialog lists 120 for the product, and hideDialog closes it before the sale
        // dialog opens.
        assertTrue(shows(stock, "120"));
        FragmentNavigator.hideDialog(activity);
        idle();
        cell(rows, R.id.item_order_products_cell4_btnSale).performClick();
        idle();
        RecyclerView sales = activity.findViewById(R.id.order_sale_product_boxSaleProducts);
        checkedRows(sales, 0);
        // The sales dialog shows 40, and it is closed the same way before the order box is used.
        assertTrue(shows(sales, "40"));
        FragmentNavigator.hideDialog(activity);
        idle();
        Thread.sleep(510);
        ((ViewBox1) cell(rows, R.id.item_order_products_cell7_boxOrder)).primaryButton.performClick();
        idle();
        android.view.ViewGroup distributors = activity.findViewById(R.id.order_distributor_product_title_buttons);
        // The order box lists one distributor button; clicking it keeps the line on the order's
        // distributor code.
        assertEquals(1, distributors.getChildCount());
        distributors.getChildAt(0).performClick();
        idle();
        assertEquals(DISTRIBUTOR_CODE, item.distributorCodeId);
        FragmentNavigator.popBackStack(activity);
        idle();

        assertTrue(fragment.saveOrderToDb());
        // The query uses 1 for the distributor code that the earlier assertion compared with
        // DISTRIBUTOR_CODE.
        assertEquals(1, count("SELECT COUNT(*) FROM ord_Order WHERE OrderId = ? AND DistributorCodeId = 1 AND Note = 'po 10:00' AND PersonName LIKE '%Horv%'", item.id));
        assertEquals(4, count("SELECT QuantityUnit FROM ord_Product WHERE OrderId = ? AND ProductId = 300", item.id));
        assertEquals(2, count("SELECT QuantityUnit FROM ord_Product WHERE OrderId = ? AND ProductId = 301", item.id));

        OrderFragment again = (OrderFragment) top(openPage(30010, page(item.id)));
        again.openProducts();
        idle();
        // Reopening reads the saved lines; the first one, product 300, is raised from 4 to 6
        // pieces and saved again.
        Order reopened = again.orderItems.get(0);
        ((OrderProductsFragment) top((PageActivity) again.getActivity())).applyProductQuantity(reopened, reopened.balances.get(0), 6, 0, true, true);
        FragmentNavigator.popBackStack((PageActivity) again.getActivity());
        idle();
        assertTrue(again.saveOrderToDb());
        assertEquals(6, count("SELECT QuantityUnit FROM ord_Product WHERE OrderId = ? AND ProductId = 300", item.id));

        // confirmDelete asks a question first, and answering it removes the order together with
        // its product rows.
        again.confirmDelete();
        answerDialog();
        assertEquals(0, count("SELECT COUNT(*) FROM ord_Order WHERE OrderId = ?", item.id));
        assertEquals(0, count("SELECT COUNT(*) FROM ord_Product WHERE OrderId = ?", item.id));
    }

    /**
     * Searches depth first and returns the first EditText in the tree, or null when there is none.
     */
    private static android.widget.EditText firstEditText(android.view.View view) {
        if (view instanceof android.widget.EditText) return (android.widget.EditText) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.EditText e = firstEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    @Test
    public void theRegisterPlanOrderedFromANewOrderReopensItWithThePlansLines() throws Exception {
        Bundle extras = new Bundle();
        extras.putInt("PRM_REGISTER_ID", REGISTER);
        extras.putInt("PRM_CONTROLLER_TYPE", 3);
        // The list is opened first, so it can receive the order page's result and start the
        // prefilled order.
        PageActivity list = openPage(30011, extras);
        PageActivity order = openPage(30010, page(0));
        ((ViewBox1) order.findViewById(R.id.order_boxOrder)).fourthButton.performClick();
        // The fourth button of the order box starts the register plan page, which is taken from
        // the order page's started intents.
        PageActivity plan = startedPage(order);

        // the plan: the brand opened, 5 pieces of its first product, then Order
        RecyclerView rows = plan.findViewById(R.id.register_plan_tvData);
        checkedRows(rows, 0);
        // The first row opens the brand; scrolling to the end lays out its products, and the first
        // EditText found takes the 5 pieces.
        rows.getChildAt(0).performClick();
        idle();
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        idle();
        checkedRows(rows, 0);
        android.widget.EditText quantity = firstEditText(rows);
        // The pause spaces the typing from the brand click by more than the tap guard.
        Thread.sleep(600);
        quantity.setText("5");
        quantity.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        idle();
        plan.findViewById(R.id.register_plan_btnOrder).performClick();
        idle();

        // The plan's result is passed back to the order page, which finishes with 60011. That
        // result is passed on to the list, which starts a new order of register 100 holding one
        // line of 5 pieces of product 300.
        shadowOf(order).receiveResult(plan.getIntent(), shadowOf(plan).getResultCode(), shadowOf(plan).getResultIntent());
        idle();
        assertEquals(60011, shadowOf(order).getResultCode());
        shadowOf(list).receiveResult(order.getIntent(), 60011, shadowOf(order).getResultIntent());
        idle();
        PageActivity prefilled = startedPage(list);
        OrderFragment fragment = (OrderFragment) top(prefilled);
        assertEquals(REGISTER, fragment.order.registerLink.registerId);
        fragment.openProducts();
        idle();
        assertEquals(1, fragment.orderItems.size());
        assertEquals(PRODUCT, fragment.orderItems.get(0).balances.get(0).productId);
        assertEquals(5.0, fragment.orderItems.get(0).balances.get(0).quantity, 0.001);
    }

    @Test
    public void aDiscountedLineIsSummedOnTheOrderPassesTheProductCheckAndIsSavedWithItsDiscountAndAmount() throws Exception {
        PageActivity activity = openPage(30010, page(0));
        OrderFragment fragment = (OrderFragment) top(activity);
        // Builds the line as 10 pieces of product 300 at 3.90 with a 10 % line discount.
        Order item = discountedDolorin(activity, fragment, 10, "10");

        // 39,00 less 10 %: 35,10 on the order's totals, the discount 10 %
        assertTrue(shows(activity.findViewById(R.id.view_order_sum_lbSum2), d.a.a.util.TextUtil.formatNumber(35.1, 2)));
        assertTrue(shows(activity.findViewById(R.id.view_order_sum_lbDiscount), d.a.a.util.TextUtil.formatNumber(10.0, 1)));
        // saveOrderAction runs the order's checks; neither check dialog may show, and the line
        // must be saved with its discount and amount.
        fragment.saveOrderAction();
        idle();
        android.app.Dialog last = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // neither the product check (1101) nor the rides' check (1102) asks: the one ride holds the 10
        assertFalse(last != null && last.isShowing() && shows(last.getWindow().getDecorView(), activity.getString(R.string.Order_ValidationProductFailed2)));
        assertFalse(last != null && last.isShowing() && shows(last.getWindow().getDecorView(), activity.getString(R.string.Order_ValidationRideFailed2)));
        assertEquals(1, count("SELECT COUNT(*) FROM ord_Product WHERE OrderId = ? AND Discount = 10 AND Amount = 35.1", item.id));
        // The rides part is saved too: the one ride carries all 10 pieces of the product.
        assertEquals(1, count("SELECT COUNT(*) FROM ord_RideProduct WHERE OrderId = ? AND ProductId = ? AND QuantityUnit = 10", item.id, PRODUCT));
    }

    @Test
    public void aLineDiscountedBelowOneUnitPassesTheProductCheckAndIsSaved() throws Exception {
        PageActivity activity = openPage(30010, page(0));
        OrderFragment fragment = (OrderFragment) top(activity);
        // A single piece at 80 % leaves an amount under one unit, which must still pass the
        // product check and be saved.
        Order item = discountedDolorin(activity, fragment, 1, "80");
        fragment.saveOrderAction();
        idle();
        // one piece at 3,90 less 80 %: 0,78
        assertEquals(1, count("SELECT COUNT(*) FROM ord_Product WHERE OrderId = ? AND Amount = 0.78", item.id));
    }

    @Test
    public void aReopenedOrderKeepsItsLineDiscountWhenAPieceIsAdded() throws Exception {
        // saved by the app: 20 tbl x4 at -10 %
        order(-1, "A1", 20240105, 15.6, 14.04, 0);
        // The app's own saved line is written straight into ord_Product for order -1, then
        // reopened.
        sql("INSERT INTO ord_Product (OrderId, ProductId, QuantityUnit, Discount, Price, Amount) VALUES (-1, 300, 4, 10, 3.9, 14.04)");
        PageActivity activity = openPage(30010, page(-1));
        OrderFragment fragment = (OrderFragment) top(activity);
        fragment.openProducts();
        idle();
        RecyclerView rows = activity.findViewById(R.id.order_products_vData);
        // The reopened row shows the stored 10 % in its discount field.
        assertTrue(shows(cell(rows, R.id.item_order_products_cell4_txDiscount1), d.a.a.util.TextUtil.formatNumber(10.0, 1)));
        Order item = fragment.orderItems.get(0);
        ((OrderProductsFragment) top(activity)).applyProductQuantity(item, item.balances.get(0), 5, 0, true, true);
        // Five pieces at 3.90 are 19.50, and less 10 % that is 17.55; the amount is compared
        // within 0.001 to allow for floating point.
        FragmentNavigator.popBackStack(activity);
        idle();
        assertTrue(fragment.saveOrderToDb());
        assertEquals(1, count("SELECT COUNT(*) FROM ord_Product WHERE OrderId = -1 AND QuantityUnit = 5 AND Discount = 10 AND ABS(Amount - 17.55) < 0.001"));
    }

    @Test
    public void aReopenedOrdersRowsShowTheirNamesSumsAndStock() throws Exception {
        PageActivity activity = openPage(30010, page(900));
        ((OrderFragment) top(activity)).openProducts();
        idle();
        RecyclerView rows = activity.findViewById(R.id.order_products_vData);
        // product 300 of the synced order 900: 10 at 3,90, 120 in the distributor's stock 1
        assertTrue(shows(cell(rows, R.id.item_order_products_cell4_lbName), "Dolorin"));
        // The sum is compared as TextUtil formats it with two decimals, so the check follows the
        // app's number format.
        assertTrue(shows(cell(rows, R.id.item_order_products_cell4_txSum1), d.a.a.util.TextUtil.formatNumber(39.0, 2)));
        assertEquals(android.view.View.VISIBLE, cell(rows, R.id.item_order_products_cell4_btnProductStock).getVisibility());
        assertTrue(shows(cell(rows, R.id.item_order_products_cell4_btnProductStockTxt), "120"));
    }

    @Test
    public void aFinalOrdersBoxKeepsItsDistributorOpenButNotItsType() throws Exception {
        // the synced 900 is final yet may still be edited: its distributor may change, its type not
        PageActivity activity = openPage(30010, page(900));
        ((OrderFragment) top(activity)).openProducts();
        idle();
        RecyclerView rows = activity.findViewById(R.id.order_products_vData);
        assertTrue(((ViewButtonBox1) cell(rows, R.id.item_order_products_cell7_btnDistributorCode)).button.isEnabled());
        // Only the distributor button is enabled; the order type button stays disabled on a final
        // order.
        assertFalse(((ViewButtonBox1) cell(rows, R.id.item_order_products_cell7_btnOrderType)).button.isEnabled());
    }

    @Test
    public void aProductPickedForANewOrderShowsItsStockAtOnce() throws Exception {
        PageActivity activity = openPage(30010, page(0));
        OrderFragment fragment = (OrderFragment) top(activity);
        ((ViewButtonBox1) activity.findViewById(R.id.order_btnDistributorCode)).button.performClick();
        idle();
        clickRow(sidebar(activity), "D100");
        addDolorin(activity, fragment);
        // 120 of product 300 in the distributor code's stock 1, before any stock request
        RecyclerView rows = activity.findViewById(R.id.order_products_vData);
        assertEquals(android.view.View.VISIBLE, cell(rows, R.id.item_order_products_cell4_btnProductStock).getVisibility());
        // The stock text shows 120 right after the product is picked.
        assertTrue(shows(cell(rows, R.id.item_order_products_cell4_btnProductStockTxt), "120"));
    }

    @Test
    public void sendingANewOrderWithoutProductsSaysThereIsNothingToSendAndLeavesNoProgressShown() throws Exception {
        PageActivity activity = openPage(30010, page(0));
        Thread.sleep(510);
        // A new order with no lines: after the send question, the dialog says there is nothing to
        // send.
        activity.findViewById(R.id.order_btnSend).performClick();
        answerDialog();
        assertTrue(shows(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.Order_SendNotExist)));
        // Every dialog shown during the test is checked, so no dialog with the loading text may
        // remain visible.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing() && shows(d.getWindow().getDecorView(), activity.getString(R.string.Loading)));
        }
    }
}
