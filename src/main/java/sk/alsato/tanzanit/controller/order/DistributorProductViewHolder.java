/*
 * Shows one product row with its symbol and up to five columns. Column i reads index i of two
 * parallel lists, product.history for the left value and product.volumes for the right. Columns
 * past the end of history are removed from the layout. bind also stores the adapter's controller
 * as the OrderProductsFragment this holder works for.
 */
package sk.alsato.tanzanit.controller.order;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.records.Stock;
import sk.alsato.tanzanit.prefs.AppPrefs;

public class DistributorProductViewHolder extends RecyclerView.ViewHolder {

    protected TextView nameText;
    protected TextView quantity1Text, quantity2Text, quantity3Text, quantity4Text, quantity5Text;
    /**
     * Array order fixes the mapping from column to list index: quantity1Text is index 0,
     * quantity5Text is index 4.
     */
    protected TextView[] quantityTexts;

    protected OrderProductsFragment screen;

    public DistributorProductViewHolder(View itemView) {
        super(itemView);

        nameText = itemView.findViewById(R.id.item_ord_distributor_product_lbName);
        quantity1Text = itemView.findViewById(R.id.item_ord_distributor_product_lbQuantity1);
        quantity2Text = itemView.findViewById(R.id.item_ord_distributor_product_lbQuantity2);
        quantity3Text = itemView.findViewById(R.id.item_ord_distributor_product_lbQuantity3);
        quantity4Text = itemView.findViewById(R.id.item_ord_distributor_product_lbQuantity4);
        quantity5Text = itemView.findViewById(R.id.item_ord_distributor_product_lbQuantity5);

        // The tagging loop has no update clause; the ++i inside setTag both advances the loop and
        // yields the 1-based tag.
        quantityTexts = new TextView[] { quantity1Text, quantity2Text, quantity3Text, quantity4Text, quantity5Text };
        // each quantity column is tagged with its 1-based position
        for (int i = 0; i < quantityTexts.length; quantityTexts[i].setTag(++i));
    }

    public static void bind(final ItemAdapter adapter, final ListItem item, final DistributorProductViewHolder holder) {
        final Stock product = (Stock) item.item;
        // Reassigned on every bind because a recycled holder may have served another adapter
        // instance; the cast fails with ClassCastException under any other controller.
        holder.screen = (OrderProductsFragment) adapter.controller;

        holder.nameText.setText(product.symbol);
        // Columns are independent, so the backward order does not change the result.
        for (int i = holder.quantityTexts.length - 1; i >= 0; i--) {
            final TextView quantityText = holder.quantityTexts[i];

            // product.volumes must have at least as many entries as product.history, otherwise
            // volumes.get(i) throws IndexOutOfBoundsException.
            if (product.history.size() > i) {
                quantityText.setVisibility(View.VISIBLE);
                final double price = product.history.get(i);
                final double volume = product.volumes.get(i);
                // A positive change picks a resource id from Stock.getChangeColor for this price;
                // zero or negative change always uses black.
                quantityText.setTextColor(AppPrefs.context.getResources().getColor(product.change > 0 ? Stock.getChangeColor(price, product.change) : R.color.COLOR_BLACK1));
                // Each value is capped and blanked: 1000 or more prints "999", a negative value
                // prints nothing, so price 1250 with volume -1 shows "999 / ".
                quantityText.setText(String.format("%s / %s",
                        price >= 0 ? (price < 1000 ? TextUtil.formatNumber(price, 0) : "999") : "",
                        volume >= 0 ? (volume < 1000 ? TextUtil.formatNumber(volume, 0) : "999") : ""));
            } else {
                // GONE rather than INVISIBLE so hidden columns take no width; it must be set
                // explicitly because a recycled holder may have shown this column before.
                quantityText.setVisibility(View.GONE);
            }
        }
    }
}
