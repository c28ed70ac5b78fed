/*
 * Reports focus changes of the compensation note field. Losing focus sends the view's tag with
 * code 95028 at once. Gaining focus posts a CompensationNoteFocusRunnable that moves the cursor to
 * the end and then sends 95029.
 */
package sk.alsato.tanzanit.controller.order;

import android.view.View;

import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;

final class CompensationNoteFocusListener implements View.OnFocusChangeListener
{
  /**
   * These fields are package-visible because CompensationNoteFocusRunnable reads them directly.
   */
  final ItemAdapter adapter;
  final ListItem item;
  final CompensationHolder holder;

  CompensationNoteFocusListener(ItemAdapter adapter, ListItem item, CompensationHolder holder)
  {
    this.adapter = adapter;
    this.item = item;
    this.holder = holder;
  }

  @Override
  public void onFocusChange(View view, boolean focus)
  {
    if (!focus)
    {
      adapter.handleItemClick(item, (Integer)view.getTag(), 95028, holder);
    }
    else
    {
      // The runnable runs from the view's message queue, at least 1 ms later and after this
      // callback returns.
      view.postDelayed(new CompensationNoteFocusRunnable(this, view), 1);
    }
  }
}
