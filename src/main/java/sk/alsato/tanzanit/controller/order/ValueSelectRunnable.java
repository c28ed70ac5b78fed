/*
 * Runs shortly after a value field gains focus: it moves the cursor past the last character, then
 * reports action 95029 with that field's tag through the listener's adapter, item and holder; the
 * view must be a ViewEditText.
 */
package sk.alsato.tanzanit.controller.order;

import android.view.View;

import sk.alsato.tanzanit.view.common.ViewEditText;

class ValueSelectRunnable implements Runnable {
    final ValueFocusListener outer;
    final View view;

    ValueSelectRunnable(ValueFocusListener valueFocusListener, View v) {

        this.outer = valueFocusListener;
        this.view = v;
    }

    @Override
    public void run() {
        ((ViewEditText) view).setSelection(((ViewEditText) view).getText().length());

        outer.adapter.handleItemClick(outer.item, (Integer) view.getTag(), 95029, outer.holder);
    }
}
