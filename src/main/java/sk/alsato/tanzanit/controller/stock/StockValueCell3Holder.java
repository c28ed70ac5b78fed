/*
 * Binds one Stock record to a four-label list row showing ticker, open date, price and change. The
 * constructor finds the content layout and labels once, and the static bind casts item.item to
 * Stock and writes its fields into them. Unlike the cell2 holder, every row gets the same
 * background, COLOR_BKG6, whatever its sort order.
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
 * Holder for value line in item_stock_value_cell3.xml
 */
public class StockValueCell3Holder extends RecyclerView.ViewHolder {

  protected RelativeLayout valueContent;
  protected TextView nameLabel;
  protected TextView expirationLabel;
  protected TextView priceLabel;
  protected TextView quantityLabel;
  public StockValueCell3Holder(View itemView) {
    super(itemView);
    valueContent=itemView.findViewById(R.id.item_stock_value_cell3_vContent);
    nameLabel = itemView.findViewById(R.id.item_stock_value_cell3_lbName);
    expirationLabel = itemView.findViewById(R.id.item_stock_value_cell3_lbExpiration);
    priceLabel = itemView.findViewById(R.id.item_stock_value_cell3_lbPrice);
    quantityLabel = itemView.findViewById(R.id.item_stock_value_cell3_lbQuantity);
  }

  public static void bind(ListItem item,StockValueCell3Holder v)  {

      Stock obj=(Stock)item.item;
      // The color is looked up on each bind rather than stored, so it follows whatever AppPrefs
      // returns at that moment.
      int color=AppPrefs.getColor( R.color.COLOR_BKG6);
      v.valueContent.setBackgroundColor(color);
      v.nameLabel.setText(obj.ticker);
      // The label named for expiration shows dateOpen, in the pattern d.MM.yyyy with no leading
      // zero on the day; the empty string is the third argument passed to formatDate.
      v.expirationLabel.setText( TextUtil.formatDate(obj.dateOpen, "d.MM.yyyy",""));
      v.priceLabel.setText(TextUtil.formatNumber(obj.price, 2));
      // As in price, the number comes from the Stock; here change is shown with no decimals.
      v.quantityLabel.setText(TextUtil.formatNumber(obj.change, 0));
  }


}
