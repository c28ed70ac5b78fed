/*
 * Builds a new order in the products view by adding campaign 701 and one product as payloads. The
 * test checks that both the product's and the campaign's discount fields are enabled, then types a
 * campaign discount. It picks a compensation type and a compensation state from the sidebar and
 * types a value and a note. After the save, ord_Order must hold the compensation, and a reopened
 * order must show the same type text. The helpers search only the rows laid out at the moment, and
 * each pick takes the first row of the opened code list.
 */
package sk.alsato.tanzanit.controller.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.campaign.CampaignDao;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.dao2.DistributorCodeDao;
import sk.alsato.tanzanit.f.order.Order;
import sk.alsato.tanzanit.f.records.Person;
import sk.alsato.tanzanit.view.common.ViewButtonBox1;
import sk.alsato.tanzanit.view.common.ViewEditText;
import sk.alsato.tanzanit.view.common.ViewFieldBox1;

/**
 * A compensation type and state of the synced code lists, picked under the synced campaign 701 of a new order, with
 * its value and note. The campaign (type 8) allows editing its discount (EditAllow) and its products' discounts (PowerEdit).
 */
@RunWith(RobolectricTestRunner.class)
public class CompensationTest extends OrdersTestBase {

    /**
     * Returns the first view with the id among the laid-out rows, or null; callers use the result
     * without a null check, so a missing cell ends in a NullPointerException.
     */
    private static View child(RecyclerView rows, int id) {
        checkedRows(rows, 0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View v = rows.getChildAt(i).findViewById(id);
            if (v != null) return v;
        }
        return null;
    }

    private static ViewButtonBox1 button(RecyclerView rows, int id) {
        return (ViewButtonBox1) child(rows, id);
    }

    /** The button opens its code list in the sidebar; its first row is picked. */
    private static void pick(PageActivity page, RecyclerView rows, int id) {
        button(rows, id).button.performClick();
        idle();
        RightFragment right = (RightFragment) page.getSupportFragmentManager().findFragmentById(R.id.right_sidebar);
        RecyclerView codes = right.getView().findViewById(R.id.tvData);
        checkedRows(codes, 0);
        ((ItemAdapter) codes.getAdapter()).clickThrottleDisabled = true;
        // With the throttle off, the row click may follow the button click at once; the list must
        // not be empty, or there would be nothing to pick.
        assertTrue(codes.getAdapter().getItemCount() > 0);
        // Only the first code is taken, so the test does not depend on which codes are listed,
        // only on there being one.
        codes.getChildAt(0).performClick();
        idle();
    }

    /** Types the text into the field and leaves it with the keyboard's done key. */
    private static void enter(RecyclerView rows, int id, String text) {
        // When no laid-out row holds the id, nothing is typed and the method returns quietly; the
        // database check after the save is then what fails.
        checkedRows(rows, 0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View v = rows.getChildAt(i).findViewById(id);
            if (v != null) {
                ((ViewFieldBox1) v).editField.setText(text);
                ((ViewFieldBox1) v).editField.onEditorAction(EditorInfo.IME_ACTION_DONE);
                idle();
                return;
            }
        }
    }

    @Test
    public void compensationPickedAndTypedInANewOrderIsSavedWithIt() throws Exception {
        Bundle extras = new Bundle();
        extras.putInt("PRM_REGISTER_ID", REGISTER);
        extras.putInt("PRM_ORDER_ID", 0);
        extras.putInt("PRM_CONTROLLER_TYPE", 1);
        PageActivity page = openPage(30010, extras);
        OrderFragment fragment = (OrderFragment) top(page);
        // The distributor code, and then the campaign under key 13 and the product under key 22,
        // are handed in as payloads rather than through the pickers.
        fragment.onPayloadAdded(null, payload(2, new DistributorCodeDao().findById(DISTRIBUTOR_CODE)));
        fragment.openCampaigns();
        idle();
        OrderProductsFragment products = (OrderProductsFragment) top(page);
        products.onPayloadAdded(null, payload(13, new CampaignDao().findById(701)));
        Person febrisan = new Person();
        febrisan.id = 302;
        febrisan.name = "Febrisan 10 vreciek";
        febrisan.price = 5.2;
        // The product needs only an id, a name and a price here; it is added under the campaign
        // that was added just before.
        products.onPayloadAdded(null, payload(22, febrisan));

        // The throttle is turned off on the products list so the type and state buttons can be
        // clicked one after another without pauses.
        RecyclerView rows = page.findViewById(R.id.order_products_vData);
        ((ItemAdapter) rows.getAdapter()).clickThrottleDisabled = true;
        assertTrue("the product's discount opens under PowerEdit", child(rows, R.id.item_order_products_cell4_txDiscount1).isEnabled());
        ViewEditText campaignDiscount = (ViewEditText) child(rows, R.id.item_order_products_cell5_txDiscount);
        assertTrue("the campaign's discount opens under EditAllow", campaignDiscount.isEnabled());
        campaignDiscount.setText("10");
        campaignDiscount.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        // The typed 10 lands in discountUser of the campaign item, which is the first item of the
        // first order.
        assertEquals(10.0, fragment.orderItems.get(0).items.get(0).discountUser, 0.001);
        pick(page, rows, R.id.item_order_products_cell8_btnCompensationType);
        pick(page, rows, R.id.item_order_products_cell8_btnCompensationState);
        // The picked type's text is kept to compare with the reopened order, because the test does
        // not fix which code is listed first.
        String type = button(rows, R.id.item_order_products_cell8_btnCompensationType).getText();
        assertTrue(type != null && !type.isEmpty());
        // The value is typed with a decimal comma, and it must be stored as the number 12.5.
        enter(rows, R.id.item_order_products_cell8_txCompensationValue, "12,5");
        enter(rows, R.id.item_order_products_cell8_txCompensationNote, "do konca mesiaca");

        Order order = fragment.orderItems.get(0);
        // The products view is popped before the save so that the order fragment is on top again.
        FragmentNavigator.popBackStack(page);
        idle();
        assertTrue(fragment.saveOrderToDb());
        assertEquals(1, count("SELECT COUNT(*) FROM ord_Order WHERE OrderId = ? AND CompensationId > 0"
                + " AND CompensationValue = 12.5 AND CompensationNote = 'do konca mesiaca'", order.id));

        // The same extras with the saved id reopen that order instead of making a new one.
        extras.putInt("PRM_ORDER_ID", order.id);
        PageActivity reopened = openPage(30010, extras);
        ((OrderFragment) top(reopened)).openCampaigns();
        idle();
        assertEquals(type, button(reopened.findViewById(R.id.order_products_vData), R.id.item_order_products_cell8_btnCompensationType).getText());
    }
}
