/*
 * Delayed task from QuantityFocusListener that moves the quantity field's cursor to the end of its
 * text, then reports action 95029 to the adapter with the field's tag, 11002, as column.
 */
package sk.alsato.tanzanit.controller.order;

import android.view.View;

import sk.alsato.tanzanit.view.common.ViewEditText;

class QuantitySelectRunnable implements Runnable {

    final QuantityFocusListener listener;
    final View view;

    QuantitySelectRunnable(QuantityFocusListener listener, View v) {
        this.listener = listener;
        view = v;
    }

    @Override
    public void run() {
        ((ViewEditText) view).setSelection(((ViewEditText) view).getText().length());

        listener.adapter.handleItemClick(listener.item, (Integer) view.getTag(), 95029, listener.holder);
    }
}
