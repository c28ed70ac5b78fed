/*
 * Deferred focus-gain call: it sends the discount field's tag with code 95029, plus the listener's
 * item and holder, to the adapter.
 */
package sk.alsato.tanzanit.controller.order;

import android.view.View;

class SummaryFocusRunnable implements Runnable
{
  final SummaryFocusListener listener;
  final View view;

  SummaryFocusRunnable(SummaryFocusListener listener, View view)
  {
    this.listener = listener;
    this.view = view;
  }

  @Override
  public void run()
  {
    listener.adapter.handleItemClick(listener.item, (Integer)view.getTag(), 95029, listener.holder);
  }
}
