/*
 * Walks one new order for the register through the level campaign. The sale view picks the
 * campaign from the sidebar, and the campaigns view adds its product. A typed quantity then
 * reaches a level, the levels dialog lists the levels, and the order is saved and sent to the stub
 * server. All steps share one OrderFragment and one Order, so later checks read values that
 * earlier steps set. The pops of the back stack between views return to the order fragment before
 * it opens the next view or saves.
 */
package sk.alsato.tanzanit.controller.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.controller.sidebar.RightFragment;
import sk.alsato.tanzanit.dao2.DistributorCodeDao;
import sk.alsato.tanzanit.f.order.Order;
import sk.alsato.tanzanit.f.order.OrderItem;
import sk.alsato.tanzanit.view.common.ViewBox1;
import stubserver.StubServer;

/**
 * The synced level campaign 700 (type 3) of register 100: the register bought for 100 in the
 * reference period; growth of 10 % gives a 5 % credit note, 20 % gives 8 %.
 */
@RunWith(RobolectricTestRunner.class)
public class CampaignLevelsTest extends OrdersTestBase {

    /**
     * Returns the message text of the newest dialog, or null when no dialog was shown or it has no
     * message view; the send loop below polls it.
     */
    private static String dialogText() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TextView message = d == null ? null : d.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /**
     * Searches only the rows laid out after checkedRows, in order, and returns the first view with
     * the id; rows not laid out are never searched, so null means that no laid-out row holds it.
     */
    private static View child(RecyclerView list, int id) {
        checkedRows(list, 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null) return v;
        }
        return null;
    }

    @Test
    public void campaignPickedInANewOrderShowsItsLevelsAndGivesTheReachedCreditNote() throws Exception {
        Bundle extras = new Bundle();
        extras.putInt("PRM_REGISTER_ID", REGISTER);
        extras.putInt("PRM_ORDER_ID", 0);
        extras.putInt("PRM_CONTROLLER_TYPE", 1);
        PageActivity page = openPage(30010, extras);
        OrderFragment fragment = (OrderFragment) top(page);
        // The distributor code is handed to the fragment as a payload under key 2 instead of being
        // picked in the sidebar, so the order has its distributor before the campaign boxes are
        // used.
        fragment.onPayloadAdded(null, payload(2, new DistributorCodeDao().findById(DISTRIBUTOR_CODE)));

        // sale view: the campaigns box opens the campaigns of the register; pick the one listed
        fragment.openSale();
        idle();
        ((ViewBox1) child(page.findViewById(R.id.order_products_vData), R.id.item_order_products_cell1_boxCampaigns)).button.performClick();
        idle();
        RightFragment right = (RightFragment) page.getSupportFragmentManager().findFragmentById(R.id.right_sidebar);
        RecyclerView campaigns = right.getView().findViewById(R.id.tvData);
        // The register has two campaigns; the loop clicks only the row whose name starts with the
        // tested prefix and stops there, and the other campaign stays unpicked.
        checkedRows(campaigns, 0);
        assertEquals(2, campaigns.getAdapter().getItemCount());
        for (int i = 0; i < campaigns.getChildCount(); i++) {
            if (((TextView) campaigns.getChildAt(i).findViewById(R.id.right_campaign_cell_lbName)).getText().toString().startsWith("Jarn")) {
                campaigns.getChildAt(i).performClick();
                break;
            }
        }
        idle();
        // The picked campaign becomes the first item of the first order, and the later checks of
        // discount and credit note read this same object.
        Order order = fragment.orderItems.get(0);
        OrderItem campaign = order.items.get(0);
        assertEquals(700, campaign.campaignId);

        // campaigns view: the campaign's add button lists the campaign's products
        FragmentNavigator.popBackStack(page);
        idle();
        // Leaving the sale view first lets openCampaigns push the campaigns view onto the order
        // fragment rather than onto the sale view.
        fragment.openCampaigns();
        idle();
        ViewBox1 box = (ViewBox1) child(page.findViewById(R.id.order_products_vData), R.id.item_order_products_cell2_boxCampaign);
        // The same sidebar list, still held in campaigns, now shows the campaign's products
        // instead of the campaigns, so the row count and the name search below apply to products.
        box.secondButton.performClick();
        idle();
        checkedRows(campaigns, 0);
        assertEquals(2, campaigns.getAdapter().getItemCount());
        // 30 x 3.90 = 117 is a growth of 17 % over 100: the 10 % level (5 %) is reached
        for (int i = 0; i < campaigns.getChildCount(); i++) {
            if (((TextView) campaigns.getChildAt(i).findViewById(R.id.right_product_cell_lbName)).getText().toString().contains("20 tbl")) {
                // The pause keeps this click more than 500 ms after the previous one, so the list
                // does not drop it as a repeated tap.
                Thread.sleep(500);
                campaigns.getChildAt(i).performClick();
                break;
            }
        }
        idle();
        OrderProductsFragment products = (OrderProductsFragment) top(page);
        // The product lands as the order's first balance, linked to campaign 700, and
        // applyProductQuantity then sets 30 pieces on that line.
        assertEquals(700, order.balances.get(0).campaignId);
        assertEquals(PRODUCT, order.balances.get(0).productId);
        products.applyProductQuantity(order, order.balances.get(0), 30, 0, true, true);
        // The reached level gives 5 %, and 5 % of the 117 is 5.85; the 20 % level at 8 % would
        // need 120 and is not reached.
        assertEquals(5.0, campaign.discount, 0.001);
        assertEquals(5.85, campaign.amountCreditNote, 0.001);

        // its levels button lists the three levels with their targets
        box = (ViewBox1) child(page.findViewById(R.id.order_products_vData), R.id.item_order_products_cell2_boxCampaign);
        assertEquals(View.VISIBLE, box.thirdButton.getVisibility());
        Thread.sleep(500); // the list takes one click per 500 ms
        box.thirdButton.performClick();
        idle();
        RecyclerView levels = page.findViewById(R.id.order_campaign_levels_vData);
        checkedRows(levels, 0);
        // The adapter holds two rows, and the second one is checked: its target starts with 120,
        // which is the 100 of the reference period grown by its 20 %.
        assertEquals(2, levels.getAdapter().getItemCount());
        View second = levels.getChildAt(1);
        assertEquals("20%", ((TextView) second.findViewById(R.id.ord_campaign_level_lbGrowth)).getText().toString());
        assertEquals("8%", ((TextView) second.findViewById(R.id.ord_campaign_level_lbCreditNote)).getText().toString());
        assertTrue(((TextView) second.findViewById(R.id.ord_campaign_level_lbTarget)).getText().toString().startsWith("120"));

        // saved with the order
        FragmentNavigator.hideDialog(page);
        // The levels dialog is closed before the pop so the order fragment is on top when the
        // order is saved.
        FragmentNavigator.popBackStack(page);
        idle();
        assertTrue(fragment.saveOrderToDb());
        // The saved ord_Campaign row must carry both computed values, discount 5 and credit note
        // 5.85, under the order's id.
        assertEquals(1, count("SELECT COUNT(*) FROM ord_Campaign WHERE OrderId = ? AND CampaignId = 700 AND Discount = 5 AND AmountCreditNote = 5.85", order.id));

        // sent: the upload carries the campaign and the order keeps its ord_Campaign row
        serve();
        // The finally stops the stub server even when an assertion inside fails.
        try {
            Bundle listed = new Bundle();
            listed.putInt("PRM_REGISTER_ID", REGISTER);
            // The list is opened for the register with controller type 3; select all, then send,
            // submit the saved order.
            listed.putInt("PRM_CONTROLLER_TYPE", 3);
            PageActivity list = openPage(30011, listed);
            ((android.widget.CheckBox) list.findViewById(R.id.orders_btnSelectAll)).performClick();
            list.findViewById(R.id.orders_btnSend).performClick();
            idle();
            // answerDialog answers the question that the send button shows before the upload
            // starts.
            answerDialog();
            String done = page.getString(R.string.Orders_SendSuccessful);
            // Idles the main looper every 20 ms for up to 20 s until the success message shows;
            // the assertion after the loop then reports the last message seen if it never came.
            for (long end = System.currentTimeMillis() + 20000; !done.equals(dialogText()) && System.currentTimeMillis() < end; Thread.sleep(20)) {
                idle();
            }
            assertEquals(done, dialogText());
            // The stub server's first ord_Campaign row carries campaign 700, and locally the
            // order, found by its code, still has exactly one row for campaign 700.
            assertEquals(700L, ((Number) StubServer.store().table("ord_Campaign").rows.get(0).get("CampaignId")).longValue());
            assertEquals(1, count("SELECT COUNT(*) FROM ord_Campaign a JOIN ord_Order o ON o.OrderId = a.OrderId WHERE o.NumberOrder = ? AND a.CampaignId = 700", order.code));
        } finally {
            StubServer.stop();
        }
    }
}
