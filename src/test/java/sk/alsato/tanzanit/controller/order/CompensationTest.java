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
import sk.alsato.tanzanit.activity.Activity2;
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
 * Compensation type 3 and state 5 of the code lists, picked under a campaign of a new order, with its value and note.
 * The campaign (type 8) allows editing its discount (EditAllow) and its products' discounts (PowerEdit).
 */
@RunWith(RobolectricTestRunner.class)
public class CompensationTest extends OrdersTestBase {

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

    /** The button opens its code list in the sidebar; its only row is picked. */
    private static void pick(PageActivity page, RecyclerView rows, int id) {
        button(rows, id).button.performClick();
        idle();
        RightFragment right = (RightFragment) page.getSupportFragmentManager().findFragmentById(R.id.right_sidebar);
        RecyclerView codes = right.getView().findViewById(R.id.tvData);
        checkedRows(codes, 0);
        ((ItemAdapter) codes.getAdapter()).throttleClicks = true;
        assertEquals(1, codes.getAdapter().getItemCount());
        codes.getChildAt(0).performClick();
        idle();
    }

    /** Types the text into the field and leaves it with the keyboard's done key. */
    private static void enter(RecyclerView rows, int id, String text) {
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
        sql("DELETE FROM ccl_OrderCompensation");
        sql("DELETE FROM ccl_OrderCompensationState");
        sql("INSERT INTO ccl_OrderCompensation (CodeId, Name, NameASCII, State) VALUES (3, 'Dobropis', 'dobropis', 0)");
        sql("INSERT INTO ccl_OrderCompensationState (CodeId, Name, NameASCII, State) VALUES (5, 'Schvalene', 'schvalene', 0)");
        sql("DELETE FROM camp_Campaign");
        sql("INSERT INTO camp_Campaign (CampaignId, Name, NameASCII, TypeId, EditAllow, PowerEdit, State) VALUES (900, 'Jar', 'jar', 8, 1, 1, 0)");
        Bundle extras = new Bundle();
        extras.putInt("PRM_REGISTER_ID", 7);
        extras.putInt("PRM_ORDER_ID", 0);
        extras.putInt("PRM_CONTROLLER_TYPE", 1);
        PageActivity page = openPage(30010, extras);
        OrderFragment fragment = (OrderFragment) top(page);
        fragment.onPayloadAdded(null, payload(2, new DistributorCodeDao().findById(30)));
        fragment.openCampaigns();
        idle();
        Activity2 campaign = new Activity2();
        campaign.id = 900;
        campaign.title = "Jar";
        campaign.projectId = 8; // TypeId, EditAllow and PowerEdit as the campaign picker reads them
        campaign.progress = 1;
        campaign.owner = 1;
        OrderProductsFragment products = (OrderProductsFragment) top(page);
        products.onPayloadAdded(null, payload(13, campaign));
        Person aspirin = new Person();
        aspirin.id = 100;
        aspirin.name = "Aspirin";
        aspirin.price = 2.5;
        products.onPayloadAdded(null, payload(22, aspirin));

        RecyclerView rows = page.findViewById(R.id.order_products_vData);
        ((ItemAdapter) rows.getAdapter()).throttleClicks = true;
        assertTrue("the product's discount opens under PowerEdit", child(rows, R.id.item_order_products_cell4_txDiscount1).isEnabled());
        ViewEditText campaignDiscount = (ViewEditText) child(rows, R.id.item_order_products_cell5_txDiscount);
        assertTrue("the campaign's discount opens under EditAllow", campaignDiscount.isEnabled());
        campaignDiscount.setText("10");
        campaignDiscount.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(10.0, fragment.orderItems.get(0).items.get(0).discountAmount, 0.001);
        pick(page, rows, R.id.item_order_products_cell8_btnCompensationType);
        pick(page, rows, R.id.item_order_products_cell8_btnCompensationState);
        assertEquals("Dobropis", button(rows, R.id.item_order_products_cell8_btnCompensationType).getText());
        enter(rows, R.id.item_order_products_cell8_txCompensationValue, "12,5");
        enter(rows, R.id.item_order_products_cell8_txCompensationNote, "do konca mesiaca");

        Order order = fragment.orderItems.get(0);
        FragmentNavigator.popBackStack(page);
        idle();
        assertTrue(fragment.saveOrderToDb());
        assertEquals(1, count("SELECT COUNT(*) FROM ord_Order WHERE OrderId = ? AND CompensationId = 3 AND CompensationState = 5"
                + " AND CompensationValue = 12.5 AND CompensationNote = 'do konca mesiaca'", order.id));

        extras.putInt("PRM_ORDER_ID", order.id);
        PageActivity reopened = openPage(30010, extras);
        ((OrderFragment) top(reopened)).openCampaigns();
        idle();
        assertEquals("Dobropis", button(reopened.findViewById(R.id.order_products_vData), R.id.item_order_products_cell8_btnCompensationType).getText());
    }
}
