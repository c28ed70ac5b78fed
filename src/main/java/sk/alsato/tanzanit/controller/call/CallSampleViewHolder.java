/*
 * Binds one call-sample cell: product image, name, batch code and date, the price or person panel,
 * the quantity field, and the delete and person buttons. User actions are not handled here; each
 * one is forwarded through adapter.handleItemClick with an action id that CallSampleFragment
 * switches on. The quantity typed into the cell is written straight into item.amount.latitude as a
 * negated number, while the cell always displays its absolute value.
 */
package sk.alsato.tanzanit.controller.call;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import d.a.a.bitmap.BitmapUtil;
import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.adapter.ItemAdapter;
import sk.alsato.tanzanit.adapter.ListItem;
import sk.alsato.tanzanit.model2.CallHistory;
import sk.alsato.tanzanit.prefs.AppPrefs;
import sk.alsato.tanzanit.util.FileUtils;
import sk.alsato.tanzanit.view.common.ViewButtonBox11;
import sk.alsato.tanzanit.view.common.ViewEditText;

/**
 * A holder is reused for different items, so bind has to reset every view and listener it touches.
 */
public class CallSampleViewHolder extends RecyclerView.ViewHolder {

    protected RelativeLayout imagePanel;
    protected ImageView image;
    protected TextView nameLabel;
    protected TextView batchDateLabel;
    protected Button deleteButton;
    protected ViewEditText quantityEdit;
    protected LinearLayout pricePanel;
    protected TextView priceTitleLabel;
    protected TextView priceLabel;
    protected TextView amountLabel;
    protected LinearLayout personPanel;
    protected ViewButtonBox11 personButton;
    /**
     * The watcher added by the last bind, kept so that the next bind can detach it before
     * refilling the field.
     */
    private TextWatcher quantityWatcher;


    public CallSampleViewHolder(View cell) {
        super(cell);

        imagePanel = cell.findViewById(R.id.call_sample_cell_ivImagePanel);
        image = cell.findViewById(R.id.call_sample_cell_ivImage);
        nameLabel = cell.findViewById(R.id.call_sample_cell_lbName);
        batchDateLabel = cell.findViewById(R.id.call_sample_cell_lbBatchCodeDate);
        deleteButton = cell.findViewById(R.id.call_sample_cell_btnDelete);
        quantityEdit = cell.findViewById(R.id.call_sample_cell_txQuantity);
        pricePanel = cell.findViewById(R.id.call_sample_cell_vPrice);
        priceTitleLabel = cell.findViewById(R.id.call_sample_cell_lbPriceTitle);
        priceLabel = cell.findViewById(R.id.call_sample_cell_lbPrice);
        amountLabel = cell.findViewById(R.id.call_sample_cell_lbAmount);
        personPanel = cell.findViewById(R.id.call_sample_cell_vPerson);
        personButton = cell.findViewById(R.id.call_sample_cell_btnPerson);
    }


    public static void bind(final ItemAdapter adapter, final ListItem listItem, CallSampleViewHolder holder) {
        // The image side is a seventh of the shorter screen side, e.g. 1080 / 7 = 154 with integer
        // division. The quantity field and the person button get the same start margin so they sit
        // beside the image.
        int imageSize = AppPrefs.smallerScreenSide / 7;
        holder.imagePanel.getLayoutParams().width = imageSize;
        holder.imagePanel.getLayoutParams().height = imageSize;

        final CallHistory item = (CallHistory) listItem.item;

        // Falls back to a bundled drawable when the product image file is missing.
        String imagePath = FileUtils.getFilePath(0x0426, item.amount.owner, item.amount.rank);
        if (FileUtils.fileExists(imagePath))
            holder.image.setImageBitmap(BitmapUtil.decodeFileSafely(imagePath));
        else
            holder.image.setImageResource(R.drawable.default_product2);

        // Vykresli nazov
        holder.nameLabel.setText(item.amount.code);

        // Vykresli kod a datum davky
        holder.batchDateLabel.setText(String.format("%s - %s", item.amount.label, TextUtil.formatDate(item.amount.modifiedDate, "d.MM.yyyy","")));

        // Vykresli vzorku
        if (item.payer != null) {
            // A payer means the price panel is shown and the person panel hidden; without a payer
            // only the person picker is shown.
            if (item.amount.retries == 2) {
                // Vzorka s davkou: vypis cenu a mnozstvo
                if (item.amount.height > 0.0) {
                    // With a positive height the cell shows "unit price / total" and "width /
                    // height"; otherwise it shows only the unit price and an empty amount.
                    holder.priceLabel.setText(String.format("%s / %s", TextUtil.formatNumberWithUnit(item.amount.distance, 2, null), TextUtil.formatNumberWithUnit(Math.abs(item.amount.duration),2,null)));
                    holder.amountLabel.setText(String.format("%s / %s", TextUtil.formatNumberWithUnit(item.amount.width, 2, null), TextUtil.formatNumberWithUnit(item.amount.height, 2, null)));
                } else {
                    holder.priceLabel.setText(TextUtil.formatNumberWithUnit(item.amount.distance, 2, null));
                    holder.amountLabel.setText(null);
                }
                holder.priceTitleLabel.setVisibility(View.VISIBLE);
                holder.priceLabel.setVisibility(View.VISIBLE);
                holder.amountLabel.setVisibility(View.VISIBLE);
            } else {
                // Bez davky: skry cenu
                holder.priceTitleLabel.setVisibility(View.INVISIBLE);
                holder.priceLabel.setVisibility(View.INVISIBLE);
                holder.amountLabel.setVisibility(View.INVISIBLE);
            }

            // Vzorka s platcom: zobraz cenu
            holder.pricePanel.setVisibility(View.VISIBLE);
            holder.personPanel.setVisibility(View.GONE);
        } else {
            // Inak: zobraz vyber osoby
            holder.pricePanel.setVisibility(View.GONE);
            holder.personPanel.setVisibility(View.VISIBLE);
        }

        ((RelativeLayout.LayoutParams)(holder.quantityEdit.getLayoutParams())).setMarginStart(imageSize);
        // Whole quantities are shown without decimals, e.g. -5.0 displays as 5 and -2.5 as 2.5.
        // The absolute value undoes the negation applied by the watcher below.
        double value = item.amount.latitude;
        double absoulte = Math.round(value);
        // The previous watcher is detached before setText. Otherwise the programmatic text would
        // be written into this item and would send 95004 as if the user had typed it.
        if (holder.quantityWatcher != null)
            holder.quantityEdit.removeTextChangedListener(holder.quantityWatcher);
        holder.quantityEdit.setText(value == absoulte ? String.valueOf(Math.abs((int) item.amount.latitude)) : String.valueOf(Math.abs(item.amount.latitude)));
        // Editing is allowed only while listItem.editable is true. The fragment fills that flag from
        // canEditItems().
        holder.quantityEdit.setEnabled(listItem.editable);

        ((RelativeLayout.LayoutParams)(holder.personButton.getLayoutParams())).setMarginStart(imageSize);
        if (item.amount.status != null) {
            holder.personButton.setText(item.amount.status.text);
            holder.personButton.setTag(item.entryId);
        } else {
            holder.personButton.setText("");
        }
        holder.personButton.setEnable(listItem.editable);

        // Obsluha onClick eventu na tlacidle osoby
       holder.personButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action 95005 makes the fragment open the person picker for this sample.
                adapter.handleItemClick(listItem,0, 95005, null);
            }

        });

        // Pri strate fokusu over mnozstvo a prepocitaj cenu
        holder.quantityEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus sends 95009, which makes the fragment check the new quantity
                // against the stock limit and possibly restore the previous value.
                if (hasFocus)
                    holder.quantityEdit.onFocusGained();
                else
                    adapter.handleItemClick(listItem,0, 95009, null);
            }
        });

        holder.quantityWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CallHistory item = (CallHistory) listItem.item;
                if (s.length() > 0) {
                    // Typed text is stored negated, so "5" becomes -5.0. Empty or unparsable text stores 0.
                    try {
                        item.amount.latitude = -Double.valueOf(s.toString()).doubleValue();
                    } catch (NumberFormatException e) {
                        item.amount.latitude = 0.0;
                    }
                } else {
                    item.amount.latitude = 0.0;
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Sent after every change, including each keystroke, so the fragment marks the
                // call as edited.
                adapter.handleItemClick(listItem, 0, 95004, null);
            }
        };
        holder.quantityEdit.addTextChangedListener(holder.quantityWatcher);

        // The listItem travels in the tag and is read back on click, so the click reports the item
        // bound last.
        holder.deleteButton.setTag(listItem);
        // Click event na tlacidle zmazania
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.handleItemClick((ListItem)v.getTag(),0, 95002, null);
            }
        });
        holder.deleteButton.setEnabled(listItem.editable);
    }
}
