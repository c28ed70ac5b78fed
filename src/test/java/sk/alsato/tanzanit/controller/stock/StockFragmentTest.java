/*
 * Robolectric tests of the stock page, opened in PageActivity under page key 30019, using the
 * helpers of OrdersTestBase. One test expands a product row into its distributors. Another checks
 * that the search panel comes back after a search, a pause and a resume. The last runs the stock
 * sync against the stub server and reads the dialog it ends with. The stub server is stopped after
 * every test.
 */
package sk.alsato.tanzanit.controller.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.controller.order.OrdersTestBase;
import sk.alsato.tanzanit.view.common.ViewBox1;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StockFragmentTest extends OrdersTestBase {

    @Test
    public void productOpensIntoItsDistributors() {
        PageActivity page = openPage(30019, new Bundle());
        RecyclerView list = page.findViewById(R.id.stock_tvData);
        assertEquals(4, list.getAdapter().getItemCount()); // header and the synced products 300-302 of stock 1

        // Measure and layout make the RecyclerView create its child views; child 1 is then the
        // first product after the header.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        View product = list.getChildAt(1);
        assertTrue(shows(product, "Dolorin 500 mg 20 tbl"));
        product.performClick();
        idle();
        // Expanding the product grows the list from 4 to 6 rows.
        assertEquals(6, list.getAdapter().getItemCount()); // + subtitle and distributor 102
    }

    /** A search hides the search panel; after a pause and resume the first tap on the filter button shows it again. */
    @Test
    public void filterButtonShowsTheSearchPanelAfterASearchAndAResume() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageActivity.class);
        intent.putExtra(PageActivity.PAGE_KEY, 30019);
        // Built through its own ActivityController instead of openPage, so the test can pause and
        // resume this same activity.
        ActivityController<PageActivity> controller = Robolectric.buildActivity(PageActivity.class, intent).setup();
        idle();
        PageActivity page = controller.get();
        ((ViewBox1) page.findViewById(R.id.boxSearch)).rightButton.performClick();
        idle();
        assertEquals(View.GONE, page.findViewById(R.id.vSearch).getVisibility());
        controller.pause().resume();
        idle();

        page.findViewById(R.id.stock_btnFilter).performClick();
        idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.vSearch).getVisibility());
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void refreshRunsTheStockSyncAndReportsSuccess() throws Exception {
        // Starts the stub server before the page opens, so the sync has a server to reach.
        serve();
        PageActivity page = openPage(30019, new Bundle());
        page.findViewById(R.id.stock_btnStock).performClick();
        answerDialog();

        // the confirmation is the latest dialog until the sync's answer comes
        android.app.Dialog asked = ShadowDialog.getLatestDialog();
        // Waits up to 20 s of real time for a new dialog to replace the confirmation. On timeout,
        // the text read below is the confirmation's and the assertion fails.
        long end = System.currentTimeMillis() + 20000;
        while (ShadowDialog.getLatestDialog() == asked && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        android.widget.TextView text = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(page.getString(R.string.Stock_StockSuccessful), text.getText().toString());
        // More than one row in creg_StockProduct shows the sync wrote stock rows.
        assertTrue(count("SELECT COUNT(*) FROM creg_StockProduct") > 1);
    }

    /**
     * Searches the view tree depth first for a TextView whose text contains s, and stops at the
     * first match.
     */
    private static boolean shows(View view, String s) {
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().contains(s)) return true;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), s)) return true;
            }
        }
        return false;
    }
}
