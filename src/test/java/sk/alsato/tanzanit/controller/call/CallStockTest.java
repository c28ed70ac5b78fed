package sk.alsato.tanzanit.controller.call;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.f.records.Person;

/** Stock lines of a call (More → Stock): a product added, saved with the call, deleted. */
public class CallStockTest extends CallTestBase {

    @Test
    public void aStockLineIsAddedSavedWithTheCallAndDeleted() {
        db().execSQL("INSERT INTO pr_Product (ProductId, Name, NameASCII, State) VALUES (100, 'Aspirin', 'aspirin', 0)");
        CallGeneralActivity activity = open().get();
        more(activity, 1);
        CallStockFragment stock = (CallStockFragment) top(activity);
        click(activity, R.id.call_stock_btnAdd);
        Person product = new Person();
        product.id = 100;
        product.name = "Aspirin";
        stock.onPayloadAdded(null, payload(1, product));
        assertEquals(1, activity.call.notes.size());
        leave(activity);
        assertEquals(1, count("SELECT COUNT(*) FROM call_StockProduct WHERE ProductId = 100 AND CallId = " + activity.call.id));

        activity = open().get();
        more(activity, 1);
        stock = (CallStockFragment) top(activity);
        stock.confirmDelete(100);
        stock.onItemClick(1011, null);
        leave(activity);
        assertEquals(0, count("SELECT COUNT(*) FROM call_StockProduct"));
    }
}
