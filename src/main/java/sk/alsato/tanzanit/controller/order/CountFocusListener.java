/*
 * Reports focus changes of the ride-count field to the adapter. When the field loses focus it
 * sends action 95028 with the field's tag. When it gains focus it posts a CountSelectRunnable one
 * millisecond later, which places the cursor and sends action 95029.
 */
package sk.alsato.tanzanit.controller.order;

import android.view.View;

import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;

final class CountFocusListener implements View.OnFocusChangeListener {
    final ItemAdapter adapter;
    final ListItem item;
    final RideCellHolder holder;

    CountFocusListener(ItemAdapter adapter, ListItem item, RideCellHolder holder) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onFocusChange(final View v, boolean hasFocus) {
        if (!hasFocus) {
            adapter.handleItemClick(item, (Integer) v.getTag(), 95028, holder);
        } else {
            // move the cursor to the end once focused
            v.postDelayed(new CountSelectRunnable(this, v), 1);
        }
    }
}
