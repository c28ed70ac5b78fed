/*
 * Binds one Stock record to a list row for a RecyclerView: the constructor looks up the content
 * layout and three labels once, and the static bind fills them from the ListItem's payload. bind
 * expects item.item to hold a Stock, since it casts without checking.
 */
package sk.alsato.tanzanit.controller.stock;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.records.Stock;
import sk.alsato.tanzanit.prefs.AppPrefs;

/**
 * Holder for value line in item_stock_value_cell2.xml
 */
public class StockValueCell2Holder extends RecyclerView.ViewHolder {

  protected RelativeLayout valueContent;
  protected TextView nameLabel;
  protected TextView priceLabel;
  protected TextView quantityLabel;
  public StockValueCell2Holder(View itemView) {
    super(itemView);
    valueContent=itemView.findViewById(R.id.item_stock_value_cell2_vContent);
    nameLabel = itemView.findViewById(R.id.item_stock_value_cell2_lbName);
    priceLabel = itemView.findViewById(R.id.item_stock_value_cell2_lbPrice);
    quantityLabel = itemView.findViewById(R.id.item_stock_value_cell2_lbQuantity);
  }

  public static void bind(ListItem item,StockValueCell2Holder v)  {

      Stock obj=(Stock)item.item;
      // Rows with sortOrder 1 get the COLOR_BKG7 background, and any other value, 0 included, gets
      // COLOR_BKG3. The color is set on every bind, so a recycled row never keeps the color of an
      // earlier record.
      int color=AppPrefs.getColor( obj.sortOrder==1 ? R.color.COLOR_BKG7:R.color.COLOR_BKG3);
      v.valueContent.setBackgroundColor(color);
      v.nameLabel.setText(obj.name);
      v.priceLabel.setText(TextUtil.formatNumber(obj.price, 2));
      // The quantity label is filled from the change field, formatted with 0 decimals, while price
      // gets 2.
      v.quantityLabel.setText(TextUtil.formatNumber(obj.change, 0));
  }
}
