/*
 * Holds the views of one grid cell in the call attachments list and fills them from a list item.
 * bind sizes the image from the screen, then builds a file path from two fields of a CallNote or a
 * CallPerson and shows the decoded file or a default picture. The delete button reports action
 * 95002 to the adapter for the item.
 */
package sk.alsato.tanzanit.controller.call;

import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import d.a.a.bitmap.BitmapUtil;
import sk.welvilor.common.controls.CornerImageView;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.model2.CallNote;
import sk.alsato.tanzanit.model2.CallPerson;
import sk.alsato.tanzanit.util.FileUtils;

public class CallMultimediaHolder extends RecyclerView.ViewHolder
{
    protected CornerImageView image;
    protected Button deleteButton;
    protected TextView nameLabel;

    public CallMultimediaHolder(View view)
    {
        super(view);

        Resources resources = AppPrefs.context.getResources();

        image = view.findViewById(R.id.call_multimedias_cell_ivImage);
        nameLabel = view.findViewById(R.id.call_multimedias_cell_lbName);
        deleteButton = view.findViewById(R.id.call_multimedias_cell_btnDelete);

        // The corner radius is taken from resources so every cell is rounded the same way.
        image.radius = resources.getDimension(R.dimen.cell_border_radius);
    }

    public static void bind(final ItemAdapter adapter, final ListItem listItem, CallMultimediaHolder holder)
    {
        String path;
        // The height is 40% of the smaller screen side: 1080 gives 432.
        double contentHeight = AppPrefs.smallerScreenSide * 0.4;

        holder.image.getLayoutParams().height = (int)contentHeight;

        if(listItem.item instanceof CallNote)
        {
            CallNote entry = (CallNote)listItem.item;

            // Note thumbnails use author and kind, which CallMultimediaFragment.loadEntry fills
            // from the record's note and total.
            path = FileUtils.getFilePath(2304, entry.author, entry.kind);
            if(FileUtils.fileExists(path))
            {
                holder.image.setImageBitmap(BitmapUtil.decodeFileSafely(path));
            }
            else
            {
                holder.image.setImageResource(R.drawable.default_multimedia2);
            }
            holder.nameLabel.setText(entry.text);
        }
        else if(listItem.item instanceof CallPerson)
        {
            CallPerson entry = (CallPerson)listItem.item;

            path = FileUtils.getFilePath(2253, entry.note, entry.status);
            if(FileUtils.fileExists(path))
            {
                holder.image.setImageBitmap(BitmapUtil.decodeFileSafely(path));
            }
            else
            {
                holder.image.setImageResource(R.drawable.default_multimedia2);
            }
            holder.nameLabel.setText(entry.phone);
        }
        // The item is read back from the tag at click time, so the listener reports whichever item
        // was bound last.
        holder.deleteButton.setTag(listItem);
        holder.deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                adapter.handleItemClick((ListItem)v.getTag(), 0, 95002, null);
            }
        });
        // Deleting is possible only for items marked editable when the list was built.
        holder.deleteButton.setEnabled(listItem.editable);
    }
}
