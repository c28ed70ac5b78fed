/*
 * Binds one sale row: the label plus price, total, cost and weight, each passed to
 * TextUtil.formatNumber with a second argument of 0.
 */
package sk.alsato.tanzanit.controller.order;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.sale.Sale;
import d.a.a.util.TextUtil;

public class SaleProductViewHolder extends RecyclerView.ViewHolder {
    protected TextView tvText;
    protected TextView tvValue1, tvValue2, tvValue3, tvValue4;

    public SaleProductViewHolder(View view) {
        super(view);
        tvText = view.findViewById(R.id.ord_sale_product_lbText2);
        tvValue1 = view.findViewById(R.id.ord_sale_product_lbValue1);
        tvValue2 = view.findViewById(R.id.ord_sale_product_lbValue2);
        tvValue3 = view.findViewById(R.id.ord_sale_product_lbValue3);
        tvValue4 = view.findViewById(R.id.ord_sale_product_lbValue4);
    }

    public static void bind (ItemAdapter adapter, ListItem item, SaleProductViewHolder holder) {
        // item.item must be a Sale, or the cast throws.
        Sale sale = (Sale) item.item;
        holder.tvText.setText(sale.label);
        // The value cells 1 to 4 receive price, total, cost and weight in that order, so
        // reordering columns means changing both the layout and these lines.
        holder.tvValue1.setText(TextUtil.formatNumber(sale.price, 0));
        holder.tvValue2.setText(TextUtil.formatNumber(sale.total, 0));
        holder.tvValue3.setText(TextUtil.formatNumber(sale.cost, 0));
        holder.tvValue4.setText(TextUtil.formatNumber(sale.weight, 0));
    }
}
