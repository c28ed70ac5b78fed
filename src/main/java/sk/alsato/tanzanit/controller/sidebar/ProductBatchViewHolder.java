/*
 * Fills a product batch row from an Examination record. The row holds a square thumbnail, the
 * product name, the expiry date with the batch code, the stock quantity, the price and, for one
 * status, a discounted and original amount pair. bind sizes the image panel first, then sets the
 * background and texts. It loads the thumbnail from a local file when one exists, and otherwise
 * uses a placeholder drawable.
 */
package sk.alsato.tanzanit.controller.sidebar;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import d.a.a.bitmap.BitmapUtil;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.f.records.Examination;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.util.FileUtils;

/**
 * View holder for ProductBatch
 */
public class ProductBatchViewHolder extends RecyclerView.ViewHolder
{
  protected RelativeLayout contentLayout;
  protected ImageView imageView;
  protected RelativeLayout imagePanel;
  protected TextView nameView;
  protected TextView batchCodeView;
  protected TextView quantityView;
  protected TextView priceView;
  protected TextView amountView;

  public ProductBatchViewHolder(View view)
  {
    super(view);

    contentLayout = view.findViewById(R.id.right_product_batch_cell_vContent);
    imageView = view.findViewById(R.id.right_product_batch_cell_ivImage);
    imagePanel = view.findViewById(R.id.right_product_batch_cell_ivImagePanel);
    nameView = view.findViewById(R.id.right_product_batch_cell_lbName);
    batchCodeView = view.findViewById(R.id.right_product_batch_cell_lbBatchCode);
    quantityView = view.findViewById(R.id.right_product_batch_cell_lbQuantity);
    priceView = view.findViewById(R.id.right_product_batch_cell_lbPrice);
    amountView = view.findViewById(R.id.right_product_batch_cell_lbAmount);
  }

  public static void bind(ItemAdapter adapter, ListItem wrapper, ProductBatchViewHolder holder)
  {
    // The thumbnail is a square one fifth of AppPrefs.scaledSide by integer division, so 1000
    // gives 200 and 1004 also gives 200.
    int imageSize = AppPrefs.scaledSide / 5;
    holder.imagePanel.getLayoutParams().width = imageSize;
    holder.imagePanel.getLayoutParams().height = imageSize;

    // The row is selected when the wrapper or the Examination has its flag set. wrapper.item must
    // be an Examination, or this cast throws ClassCastException.
    holder.contentLayout.setBackgroundResource(wrapper.selected || ((Examination) wrapper.item).selected ? R.drawable.item_corner6_selected : R.drawable.item_corner6_white);

    Examination examination = (Examination) wrapper.item;
    holder.nameView.setText(examination.productName);
    // Uses the pattern d.MM.yyyy, unlike the dd.MM.yyyy used for campaign dates, followed by a
    // spaced dash and the batch code.
    holder.batchCodeView.setText(String.format("%s - %s", TextUtil.formatDate(examination.expireDate, "d.MM.yyyy", null), examination.code));
    // The (int) cast drops any fractional part of the stock quantity, so 3.7 would show as 3.
    holder.quantityView.setText(String.format("%s", (int) examination.stockQuantity));

    // The path is built from the same constant and the same extension and fileDataId pair that
    // ProductViewHolder uses. When no file is there, default_product1 is shown.
    String path = FileUtils.getFilePath(1062, examination.extension, examination.fileDataId);
    if (FileUtils.fileExists(path))
    {
      holder.imageView.setImageBitmap(BitmapUtil.decodeFileSafely(path));
    }
    else
    {
      holder.imageView.setImageResource(R.drawable.default_product1);
    }

    // The price label is the localized Price string and a colon, then the price passed through
    // formatNumberWithUnit with 2 decimals.
    holder.priceView.setText(String.format("%s: %s", AppPrefs.getStringRes(R.string.Price), TextUtil.formatNumberWithUnit(examination.productPrice, 2, null)));
    // The pair appears only when status equals 2 and originalAmount is above 0, shown as
    // discounted / original. For example, amounts of 8 and 10 give the formatted 8, a slash, then
    // the formatted 10. In every other case the label is set to an empty string, which clears a
    // reused row.
    holder.amountView.setText(examination.status == 2 && examination.originalAmount > 0 ? String.format("%s / %s", TextUtil.formatNumberWithUnit(examination.discountedAmount, 2, null), TextUtil.formatNumberWithUnit(examination.originalAmount, 2, null)) : "");
  }
}
