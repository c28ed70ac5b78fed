/*
 * Runnable posted by FieldFocusListener one millisecond after a quantity field gains focus: it
 * puts the caret after the last character of the ViewEditText, then reports action 95029 with the
 * field's tag and the listener's holder.
 */
package sk.alsato.tanzanit.controller.order;

import android.view.View;

import sk.alsato.tanzanit.view.common.ViewEditText;

class FieldSelectAllTask implements Runnable
{
    /* binds */
    final FieldFocusListener listener;
    final View view;

    FieldSelectAllTask(FieldFocusListener listener, View view)
    {
        /* binds */
        this.listener = listener;
        this.view = view;
    }

    @Override
    public void run()
    {
        ((ViewEditText) view).setSelection(((ViewEditText) view).getText().length());
        listener.adapter.handleItemClick(listener.item, (Integer) view.getTag(), 95029, listener.holder);
    }
}
