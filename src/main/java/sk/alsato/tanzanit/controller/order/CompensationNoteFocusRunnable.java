/*
 * Deferred step after the note field gains focus: it puts the cursor after the last character,
 * then sends the field's tag with code 95029 through the listener's adapter, item and holder.
 */
package sk.alsato.tanzanit.controller.order;

import android.view.View;

import sk.alsato.tanzanit.view.common.ViewEditText;

class CompensationNoteFocusRunnable implements Runnable
{
  final CompensationNoteFocusListener listener;
  final View view;

  CompensationNoteFocusRunnable(CompensationNoteFocusListener listener, View view)
  {
    this.listener = listener;
    this.view = view;
  }

  @Override
  public void run()
  {
    ((ViewEditText)view).setSelection(((ViewEditText)view).getText().length());
    // The view must be a ViewEditText carrying the Integer tag that CompensationHolder set.
    listener.adapter.handleItemClick(listener.item, (Integer)view.getTag(), 95029, listener.holder);
  }
}
