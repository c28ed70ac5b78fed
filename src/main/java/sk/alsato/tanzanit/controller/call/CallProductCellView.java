package sk.alsato.tanzanit.controller.call;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.model2.ShipmentEntry;
import sk.alsato.tanzanit.prefs.SettingsHelper;
import sk.alsato.tanzanit.view.common.ViewFieldBox21;

public class CallProductCellView extends LinearLayout {
    private View.OnClickListener clickListener;

    private TextView nameLabel;
    private ViewFieldBox21 noteField;
    private ImageButton deleteButton;

    // Proxies note field click into a call product note click.
    private View.OnClickListener noteClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // A fresh view carries the note field's id and the cell's tag. This lets the shared
            // listener tell a note tap from a delete tap, whose tag is entry.lineId.
            View proxy = new View(getContext());
            proxy.setId(R.id.item_call_product_txNote);
            proxy.setTag(getTag());
            clickListener.onClick(proxy);
        }
    };

    public CallProductCellView(Context context) {
        super(context);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_call_product_cell, this);
        // Called directly so the child views are looked up before bind runs.
        onFinishInflate();
    }

    // Binds item values, note click handling and textwatcher.
    public void bind(final ShipmentEntry entry, final CallGeneralFragment controller) {
        nameLabel.setText(entry.address);
        // A non-zero count shows the picked note's name, otherwise the free-text note.
        noteField.setText((entry.count != 0) ? entry.name : entry.note);
        noteField.editText.setTag(entry.lineId);
        noteField.setEnable(controller.editable);

        deleteButton.setEnabled(controller.canEdit());
        deleteButton.setTag(entry.lineId);
        // The listener is read at bind time, so setOnClickListener must be called before bind for
        // the delete button to get it.
        deleteButton.setOnClickListener(clickListener);

        noteField.setOnClickListener(noteClickListener);
        noteField.setTextWatcher(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                // Any edit turns the entry into free text. Count and name are cleared and the
                // trimmed text becomes the note, which matches the display rule in bind.
                entry.count = 0;
                entry.name = null;
                entry.note = noteField.getText().trim();
                controller.callBar.markEditCall();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    // Binds the cell views after inflation.
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameLabel = (TextView) findViewById(R.id.item_call_product_lbName);
        noteField = (ViewFieldBox21) findViewById(R.id.item_call_product_txNote);
        deleteButton = (ImageButton) findViewById(R.id.item_call_product_btnDelete);
        SettingsHelper.limitLength(noteField.editText, 2174, "Note");
    }

    // Stores click listener reference for later reuse.
    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The listener is stored, not attached, so the cell itself gets no clicks. Only the note
        // proxy and the delete button use it.
        clickListener = listener;
    }
}
