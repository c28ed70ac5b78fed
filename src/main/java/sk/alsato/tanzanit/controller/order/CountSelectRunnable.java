/*
 * Runs shortly after the count field gains focus: it puts the cursor after the last character,
 * then reports action 95029 through the listener's adapter, item and holder; the view must be a
 * ViewEditText, or the casts throw ClassCastException.
 */
package sk.alsato.tanzanit.controller.order;

import android.view.View;

import sk.alsato.tanzanit.view.common.ViewEditText;

class CountSelectRunnable implements Runnable {
    final CountFocusListener outer;
    final View view;

    CountSelectRunnable(CountFocusListener countFocusListener, View v) {

        this.outer = countFocusListener;
        this.view = v;
    }

    @Override
    public void run() {
        ((ViewEditText)view).setSelection(((ViewEditText)view).getText().length());

        outer.adapter.handleItemClick(outer.item, (Integer) view.getTag(), 95029, outer.holder);
    }
}
