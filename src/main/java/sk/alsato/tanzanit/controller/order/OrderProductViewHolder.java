/*
 * Holds one row with a select button for the order products list. bind wires the button to the
 * adapter's click handling and enables it only while the OrderProductsFragment controlling the
 * adapter reports isEditable.
 */
package sk.alsato.tanzanit.controller.order;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.view.common.ViewBox1;

public class OrderProductViewHolder extends RecyclerView.ViewHolder {
    protected ViewBox1 boxCampaigns;
    protected Button btnSelect;
    protected OrderProductsFragment screen;

    public OrderProductViewHolder(View view) {
        super(view);
        RelativeLayout vContent = view.findViewById(R.id.item_order_products_cell1_vContent);
        boxCampaigns = view.findViewById(R.id.item_order_products_cell1_boxCampaigns);
        btnSelect = boxCampaigns.button;
        // Button style 2, the transparent header and the background are set once per holder here,
        // because bind never touches them.
        boxCampaigns.setButtonStyle(btnSelect, 2);
        boxCampaigns.headerView.setBackgroundColor(Color.TRANSPARENT);
        boxCampaigns.setBackgroundColor(AppPrefs.getColor(R.color.BACKGROUND_COLOR));
    }

    public static void bind(ItemAdapter adapter, final ListItem item, OrderProductViewHolder holder) {
        // adapter.controller must be an OrderProductsFragment, or the cast throws. If it is null,
        // isEditable below throws.
        holder.screen = (OrderProductsFragment) adapter.controller;
        // A new listener is attached on every bind so that a recycled holder reports the item it
        // now shows, not an earlier one.
        holder.btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.handleItemClick(item, 0, 95010, null);
            }
        });
        // The enabled state is also reapplied on each bind, so it never carries over from a row
        // shown earlier.
        holder.btnSelect.setEnabled(holder.screen.isEditable());
    }
}
