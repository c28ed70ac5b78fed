/*
 * Fills a list row whose only text is a name. bind takes the label from the wrapper's Classifier
 * when there is one, otherwise from a field picked by the record's runtime type, and then sets the
 * background from the selection flags.
 */
package sk.alsato.tanzanit.controller.sidebar;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.model4.Booking;
import sk.alsato.tanzanit.model.calendar.CalendarRoute;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.f.questionnaires.NamedRecord;
import sk.alsato.tanzanit.records.Invoice2;

public class CodeListViewHolder extends RecyclerView.ViewHolder
{
  private TextView nameView;
  private RelativeLayout contentPanel;

  public CodeListViewHolder(View view)
  {
    super(view);

    nameView = view.findViewById(R.id.lbName);
    contentPanel = view.findViewById(R.id.code_list_vContent);
  }

  public static void bind(ListItem wrapper, CodeListViewHolder holder)
  {
    // A Classifier on the wrapper wins, and the record is only looked at when codeItem is null.
    Classifier codeItem = wrapper.codeItem;
    if (codeItem != null)
    {
      holder.nameView.setText(codeItem.name);
    }
    else
    {
      // The types are tested in order and the first match sets the label. For a null record or any
      // other type, the label keeps whatever text the view already held.
      BaseRecord item = wrapper.item;
      if (item != null && item instanceof Invoice2)
      {
        holder.nameView.setText(((Invoice2) item).reference);
      }
      else if (item != null && item instanceof Booking)
      {
        holder.nameView.setText(((Booking) item).guest);
      }
      else if (item != null && item instanceof CalendarRoute)
      {
        holder.nameView.setText(((CalendarRoute) item).name);
      }
      else if (item != null && item instanceof NamedRecord)
      {
        holder.nameView.setText(((NamedRecord) item).name);
      }
    }
    // && binds tighter than ||, so the row is selected when the wrapper is, or when the record is
    // an Invoice2 with its own flag set. instanceof is false for null, so the cast is never
    // reached for a missing record.
    holder.contentPanel.setBackgroundResource(wrapper.selected || wrapper.item instanceof Invoice2 && ((Invoice2) wrapper.item).selected ? R.drawable.item_corner6_selected : R.drawable.item_corner6_white);
  }
}
