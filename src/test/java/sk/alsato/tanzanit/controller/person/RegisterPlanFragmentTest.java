/*
 * Tests that a quantity typed on the register plan page (page 30008 for register 100) becomes a
 * new order. The test waits for the plan's background load, enters 5 on the first editable row and
 * presses the order button. It then checks that the page finishes with a result pointing at order
 * page 30010 and that the line is left in AppPrefs.selectedPersons. Finally it opens that order
 * page with the result's extras and checks that the saved order holds the product and the register
 * link. Page opening, looper idling, text search and single-value queries come from
 * RegistersTestBase.
 */
package sk.alsato.tanzanit.controller.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import sk.alsato.tanzanit.FragmentNavigator;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.controller.order.OrderFragment;
import sk.alsato.tanzanit.f.records.Person;
import sk.alsato.tanzanit.prefs.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class RegisterPlanFragmentTest extends RegistersTestBase {

    @Test
    public void quantityEnteredOnThePlanBecomesAPreFilledNewOrder() throws InterruptedException {
        Bundle extras = new Bundle();
        // Controller type 1 goes with a register id, as in the profile test's open helper, which
        // uses 2 for a person id.
        extras.putInt("PRM_CONTROLLER_TYPE", 1);
        extras.putInt("PRM_REGISTER_ID", 100);
        PageActivity page = openPage(30008, extras);
        RecyclerView list = page.findViewById(R.id.register_plan_tvData);
        // Polls for at most 200 rounds of 20 ms real time, about 4 seconds, idling the main looper
        // each time so the load's posted result can show the content; on timeout it just continues
        // and the assertions below fail.
        for (int i = 0; i < 200 && page.findViewById(R.id.register_plan_vContent).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20); // the plan loads on a background thread and is shown when it is done
            idle();
        }
        // A fixed 480×2400 measure and layout makes the RecyclerView bind and attach rows;
        // getChildAt(0) below needs at least one attached row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2400);
        // Clicks the first attached row of the plan and lets the main looper run what the click
        // posted.
        list.getChildAt(0).performClick();
        idle();
        // Scrolling to the last adapter position changes which rows are in range, so the list is
        // laid out again below before shows() walks its attached children.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();

        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2400);
        // The synced plan of the brand against the register's sales, and the brand's products.
        assertTrue(shows(list, "400,00"));
        // shows() matches by substring, so "368,50" may sit inside a longer cell text.
        assertTrue(shows(list, "368,50"));
        assertTrue(shows(list, "Dolorin 500 mg 20 tbl"));
        // firstEditText searches depth first in child order, so the quantity goes into the first
        // edit field among the attached rows.
        EditText quantity = firstEditText(list);
        Thread.sleep(600); // the list takes one action per half second
        quantity.setText("5");
        // Fires the keyboard's done action on the field after its text is set, as a user finishing
        // the entry would.
        quantity.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        page.findViewById(R.id.register_plan_btnOrder).performClick();
        idle();

        // The order button is expected to close the plan page with RESULT_OK rather than start the
        // order page itself; the test opens page 30010 from the result below.
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        Intent result = shadowOf(page).getResultIntent();
        assertEquals(30010, result.getIntExtra("PAGE_KEY", 0));
        assertEquals(100, result.getIntExtra("PRM_REGISTER_ID", 0));
        // The planned line reaches the order through AppPrefs.selectedPersons; entry 0 must carry
        // product 300, quantity 5 and unit price 3.9.
        Person line = AppPrefs.selectedPersons.get(0);
        assertEquals(300, line.id);
        assertEquals(5, line.quantity);
        assertEquals(3.9, line.price, 0.001);

        // the order page the result opens holds the planned product with its quantity, and saves it
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the order loads in place
        PageActivity orderPage = openPage(30010, result.getExtras());
        // The cast throws ClassCastException if page 30010 opens any controller other than
        // OrderFragment.
        OrderFragment order = (OrderFragment) FragmentNavigator.getTopController(orderPage);
        assertEquals(100, order.order.registerLink.registerId);
        order.openProducts();
        idle();
        RecyclerView lines = orderPage.findViewById(R.id.order_products_vData);
        // The order list is laid out 1080 wide, unlike the plan list's 480, so its quantity cell
        // is bound and findViewById can reach it.
        lines.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        lines.layout(0, 0, 1080, 2400);
        assertTrue(shows(lines, "Dolorin 500 mg 20 tbl"));
        assertEquals("5", ((EditText) lines.findViewById(R.id.item_order_products_cell4_txQuantity)).getText().toString());
        // saveOrderToDb must report success before orderItems.get(0).id is used as the OrderId in
        // the queries below.
        assertTrue(order.saveOrderToDb());
        int id = order.orderItems.get(0).id;
        // count() parses the first column of the first row, so here it reads the stored
        // QuantityUnit value itself (5), not a number of rows; no row gives 0.
        assertEquals(5, count("SELECT QuantityUnit FROM ord_Product WHERE OrderId = ? AND ProductId = 300", id));
        // Exactly one ord_Register row must link the saved order to register 100.
        assertEquals(1, count("SELECT COUNT(*) FROM ord_Register WHERE OrderId = ? AND RegisterId = 100", id));
    }

    /**
     * Returns the view itself when it is an EditText, otherwise the first EditText found depth
     * first among its children, or null; it does not look at visibility.
     */
    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText e = firstEditText(((ViewGroup) view).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }
}
