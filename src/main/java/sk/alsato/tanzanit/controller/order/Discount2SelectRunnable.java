/*
 * Runs shortly after the second discount field gains focus: it moves the cursor after the last
 * character, then reports action 95029 through the adapter with the field's tag as column.
 */
package sk.alsato.tanzanit.controller.order;

import android.view.View;

import sk.alsato.tanzanit.view.common.ViewEditText;

class Discount2SelectRunnable implements Runnable {

    final Discount2FocusListener listener;
    final View view;

    Discount2SelectRunnable(Discount2FocusListener listener, View v) {
        this.listener = listener;
        view = v;
    }

    @Override
    public void run() {
        ((ViewEditText) view).setSelection(((ViewEditText) view).getText().length());

        listener.adapter.handleItemClick(listener.item, (Integer) view.getTag(), 95029, listener.holder);
    }
}
