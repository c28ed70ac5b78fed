/*
 * Reports focus changes of a summary row's discount field. Losing focus sends the field's tag with
 * 95028 right away. Gaining focus posts a SummaryFocusRunnable that sends 95029 at least one
 * millisecond later.
 */
package sk.alsato.tanzanit.controller.order;

import android.view.View;

import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;

final class SummaryFocusListener implements View.OnFocusChangeListener
{
  final ItemAdapter adapter;
  final ListItem item;
  final SummaryHolder holder;

  SummaryFocusListener(ItemAdapter adapter, ListItem item, SummaryHolder holder)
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
      view.postDelayed(new SummaryFocusRunnable(this, view), 1);
    }
  }
}
