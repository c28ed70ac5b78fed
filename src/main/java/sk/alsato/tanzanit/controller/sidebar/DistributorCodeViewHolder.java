/*
 * Fills a distributor code row with a title and an address line. bind reads a DistributorCode from
 * the wrapper and uses the two-part title and full address only for codes tied to a register.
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

    // wrapper.item must be a DistributorCode, or this cast throws ClassCastException.
    DistributorCode distributorCode = (DistributorCode) wrapper.item;
    // The address fields are read only when the code belongs to a register.
    if (distributorCode.registerId > 0)
    {
      // The title reads as the distributor name, a spaced dash, then codeShow.
      holder.nameView.setText(String.format("%s - %s", distributorCode.distributorName, distributorCode.codeShow));
      // The address line is the register name and a dash, then formatAddress given the address
      // number and issuer joined by a space, plus the city.
      holder.addressView.setText(String.format("%s - %s", distributorCode.registerName, TextUtil.formatAddress(String.format("%s %s", distributorCode.address.number, distributorCode.address.issuer), null, distributorCode.address.city, null)));
    }
    else
    {
      // Codes with registerId 0 or below show only their name. The address label is cleared so
      // that a reused row does not keep an earlier register's address.
      holder.nameView.setText(distributorCode.name);
      holder.addressView.setText(null);
    }
  }
}
