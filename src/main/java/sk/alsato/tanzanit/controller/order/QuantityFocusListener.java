/*
 * Reacts to focus changes on a row's quantity field only while the holder's focusArmed flag is
 * set. When the flag is cleared, the listener ignores the event and re-arms, so a plus or minus
 * tap can pull focus away without a second 95028 report. When armed, losing focus sends 95028
 * through notifyItemAction, and gaining focus posts a QuantitySelectRunnable.
 */
package sk.alsato.tanzanit.controller.order;

import android.view.View;

import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;

final class QuantityFocusListener implements View.OnFocusChangeListener {

    final ProductRowHolder holder;
    final ItemAdapter adapter;
    final ListItem item;

    QuantityFocusListener(ProductRowHolder holder, ItemAdapter adapter, ListItem item) {
        this.holder = holder;
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (holder.focusArmed) {

            // field in non focus state
            if (!hasFocus) {
                // fwd
                adapter.notifyItemAction(item, (Integer) v.getTag(), 95028, holder);
            }
            // field in focus state: move the cursor to the end after 1 ms
            else {
                Runnable runnable = new QuantitySelectRunnable(this, v);

                v.postDelayed(runnable, 1);
            }
        } else holder.focusArmed = true;
    }
}
