/*
 * Fills a product-style row for either a Visit or a Person, telling them apart by wrapper.code
 * rather than instanceof. bind sets the background and the square image size. For a known code it
 * then sets the name, may mark the row as selected from the record's own flag, and shows the
 * record's image file or, if there is none, a placeholder.
 */
package sk.alsato.tanzanit.controller.sidebar;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import d.a.a.bitmap.BitmapUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.f.records.Person;
import sk.alsato.tanzanit.f.records.Visit;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.util.FileUtils;

/**
 * View holder for product
 */
public class ProductViewHolder extends RecyclerView.ViewHolder
{
  protected RelativeLayout contentLayout;
  protected ImageView imageView;
  protected RelativeLayout imagePanel;
  protected TextView nameView;

  public ProductViewHolder(View view)
  {
    super(view);

    contentLayout = view.findViewById(R.id.right_product_cell_vContent);
    imagePanel = view.findViewById(R.id.right_product_cell_ivImagePanel);
    imageView = view.findViewById(R.id.right_product_cell_ivImage);
    nameView = view.findViewById(R.id.right_product_cell_lbName);
  }

  public static void bind(ItemAdapter adapter, ListItem wrapper, ProductViewHolder holder)
  {
    holder.contentLayout.setBackgroundResource(wrapper.selected ? R.drawable.item_corner6_selected : R.drawable.item_corner6_white);

    // The image panel is a square one fifth of AppPrefs.scaledSide by integer division, so 1000
    // gives 200.
    int imageSize = AppPrefs.scaledSide / 5;
    holder.imagePanel.getLayoutParams().width = imageSize;
    holder.imagePanel.getLayoutParams().height = imageSize;

    // wrapper.code must agree with the record type: 5016 expects a Visit and 5004 a Person, and a
    // mismatch throws ClassCastException at the cast.
    int viewType = wrapper.code;
    String path;

    switch (viewType)
    {
      case 5016:
        Visit visit = (Visit) wrapper.item;
        // Comes after the base background, so the record's flag can only turn the row to selected
        // and never back to white.
        if (visit.selected) holder.contentLayout.setBackgroundResource(R.drawable.item_corner6_selected);
        holder.nameView.setText(visit.name);

        // When the file exists, the image is decoded and the method returns early, skipping the
        // placeholder set after the switch.
        path = FileUtils.getFilePath(1062, visit.extension, visit.fileDataId);
        if (FileUtils.fileExists(path))
        {
          holder.imageView.setImageBitmap(BitmapUtil.decodeFileSafely(path));
          return;
        }
        break;
      case 5004:
        Person person = (Person) wrapper.item;
        if (person.selected) holder.contentLayout.setBackgroundResource(R.drawable.item_corner6_selected);
        holder.nameView.setText(person.name);

        path = FileUtils.getFilePath(1062, person.extension, person.fileDataId);
        if (FileUtils.fileExists(path))
        {
          holder.imageView.setImageBitmap(BitmapUtil.decodeFileSafely(path));
          return;
        }
        break;
      default:
        // other item types keep their current image
        return;
    }
    // Reached only for the two known codes when their image file is missing.
    holder.imageView.setImageResource(R.drawable.default_product1);
  }
}
