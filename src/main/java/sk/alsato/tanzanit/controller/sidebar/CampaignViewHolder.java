/*
 * Fills one campaign row of a RecyclerView list. The constructor looks up the row's panel and two
 * labels once. The static bind then copies an Activity2 record from a ListItem wrapper into them.
 */
package sk.alsato.tanzanit.controller.sidebar;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.activity.Activity2;
import sk.alsato.tanzanit.prefs.AppPrefs;

/**
 * View holder for {@link Campaign}
 */
public class CampaignViewHolder extends RecyclerView.ViewHolder
{
  protected LinearLayout contentLayout;
  protected TextView nameView;
  protected TextView validDateView;

  public CampaignViewHolder(View view)
  {
    super(view);

    contentLayout = view.findViewById(R.id.right_campaign_cell_vContent);
    nameView = view.findViewById(R.id.right_campaign_cell_lbName);
    validDateView = view.findViewById(R.id.right_campaign_cell_lbValidDate);
  }

  public static void bind(ItemAdapter adapter, ListItem wrapper, CampaignViewHolder holder)
  {
    // The row shows as selected when either the wrapper or the Activity2 record has its flag set.
    // wrapper.item must be an Activity2, since any other type throws ClassCastException at this
    // cast.
    holder.contentLayout.setBackgroundResource(wrapper.selected || ((Activity2) wrapper.item).selected ? R.drawable.item_corner6_selected : R.drawable.item_corner6_white);

    Activity2 item = (Activity2) wrapper.item;
    // Campaigns left out by the picker's campaign filter show their title in blue. The others show it in black.
    holder.nameView.setTextColor(AppPrefs.getColor(item.excluded ? R.color.COLOR_BLUE1 : R.color.COLOR_BLACK1));
    holder.nameView.setText(item.title);
    // The validity label is the start date and the end date, each formatted with the pattern
    // dd.MM.yyyy and joined by a spaced dash.
    holder.validDateView.setText(String.format("%s - %s", TextUtil.formatDate(item.startDate, "dd.MM.yyyy", null), TextUtil.formatDate(item.endDate, "dd.MM.yyyy", null)));
  }
}
