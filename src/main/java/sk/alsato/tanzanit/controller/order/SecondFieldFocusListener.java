/*
 * Focus listener for the bonus fields, behaving like FieldFocusListener: losing focus reports
 * action 95028 with the field's tag (1210 plus the ride index), and gaining focus posts a
 * SecondFieldSelectAllTask that reports 95029.
 */
package sk.alsato.tanzanit.controller.order;

import android.view.View;

import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;

final class SecondFieldFocusListener implements View.OnFocusChangeListener
{
    final ItemAdapter adapter;
    final ListItem item;
    final OrderRideCellHolder holder;

    SecondFieldFocusListener(ItemAdapter adapter, ListItem item, OrderRideCellHolder holder)
    {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if(!hasFocus)
        {
            adapter.notifyItemAction(item, (Integer) v.getTag(), 95028, holder);
        }
        else
        {
            /* move cursor to end after focus is applied */
            v.postDelayed(new SecondFieldSelectAllTask(this, v), 1);
        }
    }
}
