/*
 * Binds one Stock row, showing its ticker, its opening date and its change value.
 */
package sk.alsato.tanzanit.controller.order;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.records.Stock;
import d.a.a.util.TextUtil;

public class StockProductViewHolder extends RecyclerView.ViewHolder {
    protected TextView tvStockName;
    protected TextView tvExpiration, tvQuantity;

    public StockProductViewHolder(View view) {
        super(view);
        RelativeLayout vContent = view.findViewById(R.id.ord_stock_product_vContent);
        tvStockName = view.findViewById(R.id.ord_stock_product_lbStockName);
        tvExpiration = view.findViewById(R.id.ord_stock_product_lbExpiration);
        tvQuantity = view.findViewById(R.id.ord_stock_product_lbQuantity);
    }

    public static void bind (ItemAdapter adapter, ListItem item, StockProductViewHolder holder) {
        // item.item must be a Stock, or the cast throws.
        Stock stock = (Stock) item.item;
        holder.tvStockName.setText(stock.ticker);
        // The pattern gives the day without a leading zero, a two-digit month and a four-digit
        // year, separated by dots.
        holder.tvExpiration.setText(TextUtil.formatDate(stock.dateOpen, "d.MM.yyyy", ""));
        // The change value is passed to TextUtil.formatNumber with a second argument of 0.
        holder.tvQuantity.setText(TextUtil.formatNumber(stock.change, 0));
    }
}
