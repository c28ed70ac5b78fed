/*
 * Fills a picture row for either an Invoice or a TagRecord. bind first sets a base background and
 * the image panel height. Then, by record type, it sets the name, may override the background, and
 * builds a file path. The image from that path is shown if the file exists, and a placeholder is
 * shown otherwise.
 */
package sk.alsato.tanzanit.controller.sidebar;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import d.a.a.bitmap.BitmapUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.model3.Invoice;
import sk.alsato.tanzanit.model5.TagRecord;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.util.FileUtils;

/**
 * View holder for multimedia
 */
public class MultimediaViewHolder extends RecyclerView.ViewHolder
{
  protected LinearLayout contentLayout;
  protected ImageView imageView;
  protected TextView nameView;
  protected RelativeLayout imagePanel;

  public MultimediaViewHolder(View view)
  {
    super(view);

    contentLayout = view.findViewById(R.id.right_multimedia_cell_vContent);
    imageView = view.findViewById(R.id.right_multimedia_cell_ivImage);
    nameView = view.findViewById(R.id.right_multimedia_cell_lbName);
    imagePanel = view.findViewById(R.id.right_multimedia_cell_ivImagePanel);
  }

  public static void bind(ItemAdapter adapter, ListItem wrapper, MultimediaViewHolder holder)
  {
    holder.contentLayout.setBackgroundResource(wrapper.selected ? R.drawable.item_corner6_selected : R.drawable.item_corner6_white);
    // The image panel is 70% of AppPrefs.scaledSide, truncated to an int, so a scaledSide of 1000
    // gives 700 and 999 gives 699.
    holder.imagePanel.getLayoutParams().height = (int) (AppPrefs.scaledSide * 0.7);

    // Stays empty for record types other than the two handled below, and those types still go
    // through the file check.
    String path = "";
    BaseRecord item = wrapper.item;
    if (item instanceof Invoice)
    {
      Invoice invoice = (Invoice) item;
      // Runs after the base background was set from the wrapper, so a record flagged as selected
      // shows as selected even when the wrapper is not.
      if (invoice.selected) holder.contentLayout.setBackgroundResource(R.drawable.item_corner6_selected);
      holder.nameView.setText(invoice.customer);

      // FileUtils.getFilePath builds the path from the constant and two invoice fields. The
      // TagRecord branch makes the same call with another constant and its own fields.
      path = FileUtils.getFilePath(2304, invoice.currency, invoice.total);
    }
    else if (item instanceof TagRecord)
    {
      TagRecord tagRecord = (TagRecord) item;
      if (tagRecord.selected) holder.contentLayout.setBackgroundResource(R.drawable.item_corner6_selected);
      holder.nameView.setText(tagRecord.name);

      path = FileUtils.getFilePath(2253, tagRecord.code, tagRecord.status);
    }

    if (FileUtils.fileExists(path))
    {
      // The path reaches decodeFileSafely only after fileExists has confirmed it. Otherwise the
      // default_tara1 drawable is shown.
      holder.imageView.setImageBitmap(BitmapUtil.decodeFileSafely(path));
    }
    else
    {
      holder.imageView.setImageResource(R.drawable.default_tara1);
    }
  }
}
