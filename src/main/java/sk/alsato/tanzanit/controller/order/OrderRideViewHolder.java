/*
 * Binds one allocation row: the name from remark, the total formatted with 2 as the second
 * argument, and two count cells. For allocations of kind 4 with a positive first count, each count
 * cell shows "first / second", coloured by how the second compares with the first. In every other
 * case it shows only the first count in the default colour.
 */
package sk.alsato.tanzanit.controller.order;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.f.order.Allocation;
import sk.alsato.tanzanit.prefs.AppPrefs;
import d.a.a.util.TextUtil;

public class OrderRideViewHolder extends RecyclerView.ViewHolder {
    protected TextView tvName, tvAmount;
    protected TextView tvQuantityUnit, tvQuantityBonus;

    public OrderRideViewHolder(View view) {
        super(view);
        RelativeLayout vContent = view.findViewById(R.id.ord_rides_cell22_vContent);
        tvName = view.findViewById(R.id.ord_rides_cell22_lbName);
        tvAmount = view.findViewById(R.id.ord_rides_cell22_lbAmount);
        tvQuantityUnit = view.findViewById(R.id.ord_rides_cell22_lbQuantityUnit);
        tvQuantityBonus = view.findViewById(R.id.ord_rides_cell22_lbQuantityBonus);
    }

    public static void bind (ItemAdapter adapter, ListItem item, OrderRideViewHolder holder) {
        // item.item must be an Allocation, or the cast throws.
        Allocation allocation = (Allocation) item.item;
        holder.tvName.setText(allocation.remark);
        holder.tvAmount.setText(TextUtil.formatNumberWithUnit(allocation.total,2, ""));
        int trip = (int) allocation.primary;
        int passager = (int) allocation.extra;
        // The colour is reset first because holders are recycled. Without the reset, a row that no
        // longer qualifies for colouring would keep the colour of whatever row the holder showed
        // last. A negative second count also leaves this default colour.
        holder.tvQuantityUnit.setTextColor(AppPrefs.getColor(R.color.TEXTFIELD_COLOR));
        // With kind 4, primary 5 and extra 3, the cell shows "5 / 3" in blue. An extra of 5 or
        // more turns it green, and an extra of 0 turns it red. With primary 0 only "0" appears.
        if (allocation.kind == 4) {
            if (trip > 0) {
                holder.tvQuantityUnit.setText(String.format("%d / %d", trip, passager));
                if (passager >= trip) {
                    holder.tvQuantityUnit.setTextColor(AppPrefs.getColor(R.color.COLOR_GREEN1));
                } else if (passager > 0) {
                    holder.tvQuantityUnit.setTextColor(AppPrefs.getColor(R.color.COLOR_BLUE1));
                } else if (passager == 0) {
                    holder.tvQuantityUnit.setTextColor(AppPrefs.getColor(R.color.COLOR_RED1));
                }
            } else {
                holder.tvQuantityUnit.setText(String.format("%d", trip));
            }
        } else {
            holder.tvQuantityUnit.setText(String.format("%d", trip));
        }

        // The bonus cell follows the same rules using secondary and surcharge; secondary 2 with
        // surcharge 0 gives "2 / 0" in red.
        int trip2 = (int) allocation.secondary;
        int bonus = (int) allocation.surcharge;
        holder.tvQuantityBonus.setTextColor(AppPrefs.getColor(R.color.TEXTFIELD_COLOR));
        if (allocation.kind == 4) {
            if (trip2 > 0) {
                holder.tvQuantityBonus.setText(String.format("%d / %d", trip2, bonus));
                if (bonus >= trip2) {
                    holder.tvQuantityBonus.setTextColor(AppPrefs.getColor(R.color.COLOR_GREEN1));
                } else if (bonus > 0) {
                    holder.tvQuantityBonus.setTextColor(AppPrefs.getColor(R.color.COLOR_BLUE1));
                } else if (bonus == 0) {
                    holder.tvQuantityBonus.setTextColor(AppPrefs.getColor(R.color.COLOR_RED1));
                }
            } else {
                holder.tvQuantityBonus.setText(String.format("%d", trip2));
            }
        } else {
            holder.tvQuantityBonus.setText(String.format("%d", trip2));
        }
    }
}
