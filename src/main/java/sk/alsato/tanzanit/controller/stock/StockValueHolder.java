/*
 * Caches the views of one table row and binds a Stock record into them. The row shows the symbol,
 * the price with two decimals and a quantity taken from the change field with no decimals, on a
 * background that shows whether the row is expanded.
 */
package sk.alsato.tanzanit.controller.stock;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.records.Stock;

public class StockValueHolder extends RecyclerView.ViewHolder {
    protected TextView nameText, priceText, quantityText;
    protected RelativeLayout contentLayout;

    public StockValueHolder(View itemView) {
        super(itemView);
        // The views are looked up once here, so that binding a recycled row only sets text and
        // color.
        contentLayout = itemView.findViewById(R.id.item_stock_value_cell1_vContent);
        nameText = itemView.findViewById(R.id.item_stock_value_cell1_lbName);
        priceText = itemView.findViewById(R.id.item_stock_value_cell1_lbPrice);
        quantityText = itemView.findViewById(R.id.item_stock_value_cell1_lbQuantity);
    }

    public static void bindValueRow(ListItem item, StockValueHolder holder) {
        Stock record = (Stock) item.item;
        // sortOrder 1 is the expanded mark set by the fragment's expand methods, and it gets the
        // highlighted background. Any other value gets white.
        int backgroundColorId = record.sortOrder == 1 ? R.color.COLOR_BKG8 : R.color.COLOR_WHITE1;
        holder.contentLayout.setBackgroundColor(AppPrefs.getColor(backgroundColorId));
        holder.nameText.setText(record.symbol);
        holder.priceText.setText(TextUtil.formatNumber(record.price, 2));
        // The quantity column is filled from record.change, formatted with zero decimals.
        holder.quantityText.setText(TextUtil.formatNumber(record.change, 0));
    }
}
