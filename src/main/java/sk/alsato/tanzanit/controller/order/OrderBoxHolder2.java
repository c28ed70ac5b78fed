/*
 * Binds the order header box of a list row. The constructor styles a ViewBox1 once per view
 * holder. Each bind reads the Order from the row's SyncItem, wires the box's action button to
 * adapter action 95011, and builds the box title from the order label and its first item. When the
 * SyncItem carries no order, the holder's order and item are cleared and the button is disabled.
 * The holder keeps the current Order and first OrderItem in public fields.
 */
package sk.alsato.tanzanit.controller.order;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.model.SyncItem;
import sk.alsato.tanzanit.f.order.Order;
import sk.alsato.tanzanit.f.order.OrderItem;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.view.common.ViewBox1;
import d.a.a.util.TextUtil;

public class OrderBoxHolder2 extends RecyclerView.ViewHolder
{
    protected OrderPresenter presenter;

    protected ViewBox1 orderBox;
    protected View separator;
    protected Button addButton;

    /* current data */
    public Order order;
    public OrderItem item;

    public OrderBoxHolder2(View convertView)
    {
        super(convertView);

        /* fields */
        RelativeLayout vContent = convertView.findViewById(R.id.item_order_rides_cell3_vContent);
        this.orderBox = convertView.findViewById(R.id.item_order_rides_cell3_boxOrder);
        this.separator = convertView.findViewById(R.id.item_order_rides_cell3_Separator1);
        convertView.findViewById(R.id.item_order_rides_cell3_Separator2);

        /* init order box view */
        this.addButton = orderBox.actionButton;
        orderBox.panel.setBackgroundColor(AppPrefs.getColor(R.color.VIEWBOX_PANEL_COLOR_BKG));
        orderBox.titleLabel.setTextColor(AppPrefs.getColor(R.color.TEXTFIELD_COLOR));
        orderBox.setupButton(addButton, R.drawable.btn_plus2_selector, R.string.AddProduct);
        orderBox.updateLayout();
        separator.setVisibility(View.GONE);
    }


    /*
     *                          GUI
     */

    public static void bind(final ItemAdapter adapter, final ListItem item, final OrderBoxHolder2 holder)
    {
        // When present, syncItem.previous must be an Order.
        final SyncItem syncItem = (SyncItem) item.item;
        // The adapter's controller must be an OrderPresenter; its orderFragment decides below
        // whether items can be edited.
        holder.presenter = (OrderPresenter) adapter.controller;

        /* add product click */
        holder.addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The SyncItem captured at bind time, not the holder, is passed as the extra
                // argument, and each bind replaces the previous click listener.
                adapter.handleItemClick(item, 0, 95011, syncItem);
            }
        });

        /* check items */
        Object p1 = syncItem.previous;
        // With no order the add button is disabled: the 95011 handler reads the order from the SyncItem.
        if (p1 == null)
        {
            holder.order = null;
            holder.item = null;
            holder.addButton.setEnabled(false);
            holder.orderBox.setTitle("");
            return;
        }

        Order order = holder.order = (Order) p1;
        if (order.items.size() > 0)
        {
            // Only the first item feeds the title.
            holder.item = order.items.getOrNull(0);
        }

        /* init data */
        boolean isOrderProduct = holder.presenter.orderFragment.canEditItem(order.id);
        boolean isOrderFinal = order.hasActiveItems();
        // The button is enabled when the fragment allows editing this order or the order has
        // active items; either alone is enough.
        holder.addButton.setEnabled(isOrderProduct || isOrderFinal);

        /* title */
        ArrayList<String> titles = new ArrayList<>();
        if (!TextUtil.isEmpty(order.label))
        {
            titles.add(order.label);
        }
        // Example: label "A" and a first item with masterId 3 and masterName "B" give the title "A
        // - B"; with masterId 0 the campaignName is used instead, and an order with no items gets
        // the Order_TitleProducts string.
        titles.add(order.items.size() > 0 ? (holder.item.masterId > 0 ? holder.item.masterName : holder.item.campaignName) : AppPrefs.getStringRes(R.string.Order_TitleProducts));
        holder.orderBox.setTitle(titles.size() > 0 ? TextUtils.join(" - ", titles) : "");
    }
}
