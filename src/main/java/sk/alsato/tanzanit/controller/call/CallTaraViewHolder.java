/*
 * Holds the image, name and delete button of a tara list cell and fills them from a ListItem that
 * wraps a CallEntry. bind is static and receives the adapter and holder explicitly, and delete
 * taps go back through adapter.handleItemClick with action code 95002.
 */
package sk.alsato.tanzanit.controller.call;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import d.a.a.bitmap.BitmapUtil;
import sk.welvilor.common.controls.CornerImageView;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.model2.CallEntry;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.util.FileUtils;

public class CallTaraViewHolder extends RecyclerView.ViewHolder {

    protected CornerImageView image;
    protected TextView nameLabel;
    protected Button deleteButton;

    public CallTaraViewHolder(View view) {
        super(view);
        image = view.findViewById(R.id.call_taras_cell_ivImage);
        nameLabel = view.findViewById(R.id.call_taras_cell_lbName);
        deleteButton = view.findViewById(R.id.call_taras_cell_btnDelete);

        // The corner radius comes from a dimension resource read through the app-wide
        // AppPrefs.context and is set once for each holder.
        image.radius = AppPrefs.context.getResources().getDimension(R.dimen.cell_border_radius);
    }

    public static void bind(final ItemAdapter adapter, ListItem listItem, CallTaraViewHolder viewHolder) {
        // Image height is 40% of the smaller screen side: 1080 px gives (int)(1080 × 0.4) = 432
        // px.
        double ratio = 1.0 * AppPrefs.smallerScreenSide ;
        viewHolder.image.getLayoutParams().height = (int)(ratio * 0.4);

        CallEntry item = (CallEntry) listItem.item;
        // The path is built from item.note and item.state; if no file exists there, the bundled
        // default image is shown.
        String path = FileUtils.getFilePath(2301, item.note, item.state);
        if (FileUtils.fileExists(path)) {
            viewHolder.image.setImageBitmap(BitmapUtil.decodeFileSafely(path));
        } else {
            viewHolder.image.setImageResource(R.drawable.default_tara2);
        }

        viewHolder.nameLabel.setText(item.code);

        // The click reads the item back from the view's tag rather than capturing it, so a
        // recycled holder reports the item it was last bound to.
        viewHolder.deleteButton.setTag(listItem);
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes 0 and null as the other arguments together with action code 95002.
                adapter.handleItemClick((ListItem)v.getTag(), 0, 95002, null);
            }
        });
        // Delete is enabled only while listItem.editable is true.
        viewHolder.deleteButton.setEnabled(listItem.editable);
    }

}
