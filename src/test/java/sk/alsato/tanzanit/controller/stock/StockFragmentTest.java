package sk.alsato.tanzanit.controller.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.PageActivity;
import sk.alsato.tanzanit.controller.order.OrdersTestBase;

@RunWith(RobolectricTestRunner.class)
public class StockFragmentTest extends OrdersTestBase {

    @Test
    public void productOpensIntoItsDistributors() {
        PageActivity page = openPage(30019, new Bundle());
        RecyclerView list = page.findViewById(R.id.stock_tvData);
        assertEquals(2, list.getAdapter().getItemCount()); // header and product 100

        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        View product = list.getChildAt(1);
        assertTrue(shows(product, "Aspirin"));
        product.performClick();
        idle();
        assertEquals(4, list.getAdapter().getItemCount()); // + subtitle and distributor 8
    }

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
