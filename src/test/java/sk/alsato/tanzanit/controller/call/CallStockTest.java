/*
 * Adds a stock line to a call by picking a product in the multi-select sidebar, then checks it is
 * saved and then deleted. It uses the More popup's second choice and the shared helpers.
 */
package sk.alsato.tanzanit.controller.call;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import sk.alsato.tanzanit.R;

/** Stock lines of a call (More → Stock): a product picked in the sidebar, saved with the call, deleted. */
public class CallStockTest extends CallTestBase {

    @Test
    public void aPickedProductIsSavedAsAStockLineOfTheCallAndDeleted() {
        CallGeneralActivity activity = open().get();
        more(activity, 1);
        CallStockFragment stock = (CallStockFragment) top(activity);
        click(activity, R.id.call_stock_btnAdd);
        pick(activity, "Dolorin 500 mg 20 tbl");
        // The sidebar is a multi-select list, so the ticked product is handed over only by its
        // apply button.
        apply(activity);
        assertEquals(1, activity.call.notes.size());
        leave(activity);
        // Leaving saves the call, and the saved line keeps the product id 300 and this call's id.
        assertEquals(1, count("SELECT COUNT(*) FROM call_StockProduct WHERE ProductId = 300 AND CallId = " + activity.call.id));

        activity = open().get();
        more(activity, 1);
        stock = (CallStockFragment) top(activity);
        // Stock lines are deleted by product id, 300 here, and not by a row id; onItemClick with
        // code 1011 follows the confirmation.
        stock.confirmDelete(300);
        stock.onItemClick(1011, null);
        leave(activity);
        assertEquals(0, count("SELECT COUNT(*) FROM call_StockProduct"));
    }
}
