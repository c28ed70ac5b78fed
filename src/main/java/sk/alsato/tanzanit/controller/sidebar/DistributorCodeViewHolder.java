package sk.alsato.tanzanit.controller.sidebar;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.records.DistributorCode;

/**
 * View holder for DistributorCode
 */
public class DistributorCodeViewHolder extends RecyclerView.ViewHolder
{
  protected LinearLayout contentLayout;
  protected TextView nameView;
  protected TextView addressView;

  public DistributorCodeViewHolder(View view)
  {
    super(view);

    contentLayout = view.findViewById(R.id.right_distributor_code_cell_vContent);
    nameView = view.findViewById(R.id.right_distributor_code_cell_lbName);
    addressView = view.findViewById(R.id.right_distributor_code_cell_lbRegisterAddress);
  }

  public static void bind(ItemAdapter adapter, ListItem wrapper, DistributorCodeViewHolder holder)
  {
    holder.contentLayout.setBackgroundResource(wrapper.selected ? R.drawable.item_corner6_selected : R.drawable.item_corner6_white);

    DistributorCode distributorCode = (DistributorCode) wrapper.item;
    // The document fields are read only when documentId is positive.
    if (distributorCode.documentId > 0)
    {
      holder.nameView.setText(String.format("%s - %s", distributorCode.name, distributorCode.number));
      holder.addressView.setText(String.format("%s - %s", distributorCode.label, TextUtil.formatAddress(String.format("%s %s", distributorCode.document.number, distributorCode.document.issuer), null, distributorCode.document.city, null)));
    }
    else
    {
      holder.nameView.setText(distributorCode.name);
      // Cleared so that a recycled row does not keep the previous code's address.
      holder.addressView.setText(null);
    }
  }
}
