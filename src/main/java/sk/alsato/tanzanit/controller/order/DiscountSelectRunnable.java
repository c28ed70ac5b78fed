/*
 * Posted when the first discount field gains focus, it places the cursor after the text and then
 * notifies the adapter through handleItemClick with action 95029, using the view's tag as column.
 */
package sk.alsato.tanzanit.controller.order;

import android.view.View;

import sk.alsato.tanzanit.view.common.ViewEditText;

class DiscountSelectRunnable implements Runnable {

    final DiscountFocusListener listener;
    final View view;

    DiscountSelectRunnable(DiscountFocusListener listener, View v) {
        this.listener = listener;
        view = v;
    }

    @Override
    public void run() {
        ((ViewEditText) view).setSelection(((ViewEditText) view).getText().length());

        listener.adapter.handleItemClick(listener.item, (Integer) view.getTag(), 95029, listener.holder);
    }
}
