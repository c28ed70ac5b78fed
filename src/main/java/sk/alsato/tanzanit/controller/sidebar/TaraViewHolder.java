/*
 * Shows one Entry as a cell holding its name and an image. The background is selected when either
 * the list item or the entry is selected. The image panel height is 0.7 times AppPrefs.scaledSide,
 * so a scaledSide of 200 gives 140. The image is decoded from a file whose path FileUtils builds
 * from 2301 and the entry's extra and flags, and the default drawable is shown when that file does
 * not exist.
 */
package sk.alsato.tanzanit.controller.sidebar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import d.a.a.bitmap.BitmapUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.model3.Entry;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.util.FileUtils;

public class TaraViewHolder extends RecyclerView.ViewHolder {
    protected LinearLayout contentLayout;
    protected ImageView imageView;
    protected TextView nameView;
    protected RelativeLayout imagePanel;

    public TaraViewHolder(View itemView) {
        super(itemView);
        contentLayout = (LinearLayout) itemView.findViewById(R.id.right_tara_cell_vContent);
        imageView = (ImageView) itemView.findViewById(R.id.right_tara_cell_ivImage);
        nameView = (TextView) itemView.findViewById(R.id.right_tara_cell_lbName);
        imagePanel = (RelativeLayout) itemView.findViewById(R.id.right_tara_cell_ivImagePanel);
    }

    public static void bind(ItemAdapter adapter, final ListItem item, final TaraViewHolder vh) {
        int resId = item.selected || ((Entry) item.item).selected ? R.drawable.item_corner6_selected : R.drawable.item_corner6_white;
        vh.contentLayout.setBackgroundResource(resId);

        final Entry rawEntry = (Entry) item.item;

        vh.nameView.setText(rawEntry.name);

        ViewGroup.LayoutParams layoutParams = vh.imagePanel.getLayoutParams();
        // Changes the existing LayoutParams object in place, so the new height takes effect when
        // the panel is next laid out.
        layoutParams.height = (int) (AppPrefs.scaledSide * 0.7);

        String imageName = FileUtils.getFilePath(2301, rawEntry.extra, rawEntry.flags);
        // The file check runs on every bind, so a reused holder never keeps the previous entry's
        // image.
        if(FileUtils.fileExists(imageName)) {
            vh.imageView.setImageBitmap(BitmapUtil.decodeFileSafely(imageName));
        }
        else {
            vh.imageView.setImageResource(R.drawable.default_tara1);
        }
    }
}
