/*
 * Holds the views of one promo grid cell and fills them from a PromoEntry. The image height is set
 * from the smaller screen side, and the picture comes from a file, or a default drawable when the
 * file is missing. The delete button passes its bound item to the ItemAdapter with mode 95002,
 * which PromosFragment's item listener turns into a delete confirmation.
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
import sk.alsato.tanzanit.model2.PromoEntry;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.util.FileUtils;

/**
 Holder pre zobrazenie 1 promo v zozname.
 */
public class PromoCellHolder extends RecyclerView.ViewHolder {

    /** Obrazok */
    protected CornerImageView image;
    /** Popisok k obrazku */
    protected TextView nameLabel;

    /**
     * Delete button; its tag carries the ListItem it currently belongs to.
     */
    protected Button deleteButton;

    // Konstruktor

    public PromoCellHolder(View itemView) {
        super(itemView);
        // Vytiahne odkazy na komponenty z bunky
        image = (CornerImageView)itemView.findViewById(R.id.call_promos_cell_ivImage);
        nameLabel = (TextView)itemView.findViewById(R.id.call_promos_cell_lbName);

        deleteButton = (Button)itemView.findViewById(R.id.call_promos_cell_btnDelete);

        // The corner radius is read from resources through the static AppPrefs.context each time a
        // holder is created, so that context must already be set.
        image.radius = AppPrefs.context.getResources().getDimension(R.dimen.cell_border_radius);
    }

    // Metody

    /**
     Naplni bunku udajmi promo a nastavi tlacidlo zmazania.
     @param holder objekt cell
     */
    public static void bindPromo(final ItemAdapter ia, final ListItem listItem, final PromoCellHolder holder) {
        // The image height is 40% of the smaller screen side, e.g. a side of 1080 px gives
        // (int)(1080*0.4) = 432 px.
        int width = AppPrefs.smallerScreenSide;
        holder.image.getLayoutParams().height = (int)(((double)width)*0.4);
        // Nastavenie obrazka promo, ak jeho subor existuje
        PromoEntry obj = (PromoEntry) listItem.item;
        // The path is built from the entry's note and state; when no file exists there, the
        // bundled default promo drawable is shown instead.
        String filePath = FileUtils.getFilePath(2181, obj.note, obj.state);
        if (FileUtils.fileExists(filePath)) {
            holder.image.setImageBitmap(BitmapUtil.decodeFileSafely(filePath));
        } else {
            holder.image.setImageResource(R.drawable.default_promo2);
        }
        holder.nameLabel.setText(obj.name);

        // The click listener reads the item back from the view tag, so the tag must be set on
        // every bind or a recycled cell would act on the entry it showed before.
        holder.deleteButton.setTag(listItem);
        holder.deleteButton.setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Mode 95002 is the case PromosFragment's listener handles as delete;
                        // position is always passed as 0.
                        ia.handleItemClick((ListItem)v.getTag(),0, 95002, null);
                    }}

        );

        // The button is enabled exactly when listItem.editable is true.
        holder.deleteButton.setEnabled(listItem.editable);

    }
}
