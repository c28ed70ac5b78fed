/*
 * Binds one stock cell for an InvoiceItem: image, name, editable quantity, an optional stock
 * figure and a delete button. Quantity edits are written directly into item.amount without
 * negation. They are reported through the adapter with the ids the sample cells also use, 95004
 * for a change and 95002 for delete. The stock figure appears only when vatRate is non-zero and is
 * truncated to an int, e.g. 12.7 shows as "/  12".
 */
package sk.alsato.tanzanit.controller.call;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import d.a.a.bitmap.BitmapUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.model2.InvoiceItem;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.util.FileUtils;
import sk.alsato.tanzanit.view.common.ViewEditText;

public class CallStockViewHolder extends RecyclerView.ViewHolder {

    protected RelativeLayout imagePanel;
    protected ImageView image;
    protected TextView nameLabel;
    protected Button deleteButton;
    protected ViewEditText quantityEdit;
    protected TextView lastQuantityLabel;


    public CallStockViewHolder(View cell) {
        super(cell);

        imagePanel = cell.findViewById(R.id.call_stock_cell_ivImagePanel);
        image = cell.findViewById(R.id.call_stock_cell_ivImage);
        nameLabel = cell.findViewById(R.id.call_stock_cell_lbName);
        deleteButton = cell.findViewById(R.id.call_stock_cell_btnDelete);
        quantityEdit = cell.findViewById(R.id.call_stock_cell_txQuantity);
        lastQuantityLabel = cell.findViewById(R.id.call_stock_cell_lbLastQuantity);

        quantityEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Set once in the constructor because the listener touches only this holder's own field
        // and needs no item.
        quantityEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    quantityEdit.onFocusGained();
            }
        });
    }


    public static void bind(final ItemAdapter adapter, final ListItem listItem, CallStockViewHolder holder) {
        // The image side is a sixth of the shorter screen side, e.g. 1080 / 6 = 180, so stock
        // images are larger than sample images.
        int imageSize = AppPrefs.smallerScreenSide / 6;
        holder.imagePanel.getLayoutParams().width = imageSize;
        holder.imagePanel.getLayoutParams().height = imageSize;

        InvoiceItem item = (InvoiceItem) listItem.item;

        String imagePath = FileUtils.getFilePath(0x0426, item.description, item.vatCode);
        if (FileUtils.fileExists(imagePath))
            holder.image.setImageBitmap(BitmapUtil.decodeFileSafely(imagePath));
        else
            holder.image.setImageResource(R.drawable.default_product2);

        // Vykresli nazov
        holder.nameLabel.setText(item.currency);

        // Vykresli pocet kusov + listener na zmenu hodnoty
        holder.quantityEdit.clearTextChangedListeners();
        // Listeners from an earlier bind were just cleared, so the setText below neither writes
        // into this item nor sends 95004. Whole amounts show without decimals: 3.0 as 3, 2.5 as
        // 2.5.
        double value = item.amount;
        double absoulte = Math.round(value);
        holder.quantityEdit.setText(value == absoulte ? String.valueOf((int)item.amount) : String.valueOf(item.amount));
        holder.quantityEdit.setEnabled(listItem.editable);

        holder.quantityEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                InvoiceItem item = (InvoiceItem) listItem.item;
                try {
                    // Empty or unparsable text stores 0.
                    item.amount = s.length() > 0 ? Double.valueOf(s.toString()).doubleValue() : 0.0;
                } catch (NumberFormatException e) {
                    item.amount = 0.0;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reported after every change, keystroke by keystroke, not only when editing ends.
                adapter.handleItemClick(listItem,0, 95004, null);
            }
        });

        // Aktualny stav skladu ak je tento definovany
        holder.lastQuantityLabel.setText(item.vatRate != 0.0 ? String.format("/  %s", (int)item.vatRate) : null);

        // Vymazavaci button prisposob edit
        holder.deleteButton.setTag(listItem);
        // Click event na tlacidle zmazania
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is read back from the tag set during bind, so the click reports the
                // item currently shown in the cell.
                adapter.handleItemClick((ListItem) v.getTag(),0, 95002, null);
            }
        });
        // Deleting is allowed only while listItem.editable is true.
        holder.deleteButton.setEnabled(listItem.editable);
    }


}
