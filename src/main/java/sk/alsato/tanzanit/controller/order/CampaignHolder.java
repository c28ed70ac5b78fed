/*
 * Shows one campaign header row in the order-products list as a ViewBox1 whose three buttons start
 * a primary action, add a product or open levels. The constructor styles the box once. bind,
 * called for each data item, rewires the button listeners to the current ListItem. When the
 * SyncItem carries both an Order and an OrderItem, bind also sets the button states, the levels
 * button's visibility and the title, using the controller of the OrderProductsFragment. Clicks are
 * not handled here; each is passed to ItemAdapter.handleItemClick with its own action code.
 */
package sk.alsato.tanzanit.controller.order;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.f.order.Order;
import sk.alsato.tanzanit.f.order.OrderItem;
import sk.alsato.tanzanit.model.SyncItem;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.view.common.ViewBox1;

public class CampaignHolder extends RecyclerView.ViewHolder {

    protected ViewBox1 campaignBox;

    /**
     * Set from adapter.controller on each bind, so it is null until the first bind.
     */
    protected OrderProductsFragment screen;

    protected View separator;
    protected Button primaryButton;

    protected Button addButton;

    protected Button levelsButton;

    /**
     * Filled by bind only when the SyncItem has both previous and payload; otherwise these keep
     * whatever an earlier bind left in them.
     */
    public OrderItem orderItem;
    public Order order;

    public CampaignHolder(View parent) {
        super(parent);

        // parent panel
        RelativeLayout cRow = parent.findViewById(R.id.item_order_products_cell2_vContent);

        // campaignBox must be found first because the three buttons below are the box's own
        // firstButton, secondButton and thirdButton, so styling through campaignBox and wiring
        // listeners here touch the same views.
        campaignBox = parent.findViewById(R.id.item_order_products_cell2_boxCampaign);
        separator = parent.findViewById(R.id.item_order_products_cell2_Separator1);
        View separator2 = parent.findViewById(R.id.item_order_products_cell2_Separator2);

        // buttons of the campaign box
        primaryButton = campaignBox.firstButton;
        addButton = campaignBox.secondButton;
        levelsButton = campaignBox.thirdButton;

        //form
        campaignBox.setButtonMode(primaryButton, 10);

        campaignBox.setButton(levelsButton, R.drawable.btn_levels2_selector, R.string.Levels);
        campaignBox.setButton(addButton, R.drawable.btn_plus2_selector, R.string.AddProduct);

        campaignBox.panel.setBackgroundColor(AppPrefs.getColor(R.color.VIEWBOX_PANEL_COLOR_BKG));
        campaignBox.titleView.setTextColor(AppPrefs.getColor(R.color.TEXTFIELD_COLOR));

        campaignBox.update();

        // The first separator starts hidden, and nothing in this class shows it again.
        separator.setVisibility(View.GONE);
    }

    /**
     * Holders are recycled, so the listeners are set again on every bind to capture the current
     * item. item.item must be a SyncItem and adapter.controller an OrderProductsFragment, or the
     * casts throw.
     */
    public static void bind(ItemAdapter adapter, ListItem item, CampaignHolder holder) {
        SyncItem mSyncItem = (SyncItem) item.item;

        holder.screen = (OrderProductsFragment) adapter.controller;

        // listeners
        holder.primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button reports column 0 and no holder, so only the action code tells them
                // apart: 95023 primary, 95024 add, 95025 levels.
                adapter.handleItemClick(item, 0, 95023, null);
            }
        });

        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.handleItemClick(item, 0, 95024, null);
            }
        });

        holder.levelsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.handleItemClick(item, 0, 95025, null);
            }
        });

        // products
        if (mSyncItem.previous != null && mSyncItem.payload != null) {
            // Without both an order and an order item nothing below runs, and a recycled row keeps
            // its earlier title and button states.
            holder.order = (Order) mSyncItem.previous;
            holder.orderItem = (OrderItem) mSyncItem.payload;

            // get view state
            boolean canEdit = holder.screen.controller.canEditItem(holder.order.id);
            // The primary button follows hasItemChanges(false), not edit rights; the add button
            // follows canEditItem for this order's id.
            boolean checkable = holder.screen.controller.hasItemChanges(false);

            holder.primaryButton.setEnabled(checkable);
            holder.addButton.setEnabled(canEdit);

            // The levels button is visible only for campaign type 3 (kept in quantity).
            if (holder.orderItem.typeId != 3)
                holder.levelsButton.setVisibility(View.GONE);
            else
                holder.levelsButton.setVisibility(View.VISIBLE);

            // description
            String description;

            // An item-level description wins, and the order's description is the fallback.
            if (!TextUtil.isEmpty(holder.orderItem.description)) description = holder.orderItem.description;
            else description = holder.order.description;

            // Example: campaign "Spring", empty item description and order description "Rush" give
            // "Spring (Rush)"; with both descriptions empty the title is just "Spring".
            holder.campaignBox.setTitle(String.format("%s%s", holder.orderItem.campaignName, !TextUtil.isEmpty(description) ? String.format(" (%s)", description) : ""));
        }
    }
}
