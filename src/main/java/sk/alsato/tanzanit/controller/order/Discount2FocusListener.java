/*
 * Watches focus on a product row's second discount field. Losing focus reports the field through
 * the adapter with action 95028, and gaining focus posts a Discount2SelectRunnable.
 */
package sk.alsato.tanzanit.controller.order;

import android.view.View;

import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;

final class Discount2FocusListener implements View.OnFocusChangeListener {

    final ItemAdapter adapter;
    final ListItem item;
    final ProductRowHolder holder;

    Discount2FocusListener(ItemAdapter adapter, ListItem item, ProductRowHolder holder) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            // Unlike the first discount field, focus loss here goes through notifyItemAction
            // rather than handleItemClick.
            adapter.notifyItemAction(item, (Integer) v.getTag(), 95028, holder);
        }
        else {
            Runnable runnable = new Discount2SelectRunnable(this, v);

            // move the cursor to the end after 1 ms
            v.postDelayed(runnable, 1);
        }
    }
}
