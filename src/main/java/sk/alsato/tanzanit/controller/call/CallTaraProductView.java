/*
 * Editable row for one AddressEntry inside CallTaraFragment2, showing the city, a zip button and a
 * street note. The delete and zip buttons are both tagged with item.kind, and both use the
 * listener passed to setOnClickListener: delete calls it directly, while a zip tap is turned into
 * a throwaway view carrying the location button id and this row's tag. Note edits are written
 * straight back into item.street and mark the call bar as edited, so the fragment sees changes
 * without reading the views.
 */
package sk.alsato.tanzanit.controller.call;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.model2.AddressEntry;
import sk.alsato.tanzanit.prefs.SettingsHelper;
import sk.alsato.tanzanit.view.common.ViewButtonBox11;
import sk.alsato.tanzanit.view.common.ViewEditText;

public class CallTaraProductView extends LinearLayout {

    private TextView nameLabel;
    private ViewButtonBox11 locationButton;
    private ViewEditText noteEdit;
    private ImageButton deleteButton;
    private OnClickListener clickListener;

    public CallTaraProductView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_call_tara_product_cell, this);
        onFinishInflate();
    }

    /**
     * Set the click listener before bind, because bind copies the current clickListener onto the
     * delete button.
     */
    public void bind(final AddressEntry item, final CallTaraFragment2 fragment) {
        nameLabel.setText(item.city);
        // The buttons follow canEditTara() while the note follows fragment.editable, so the two
        // kinds of input can be enabled differently.
        deleteButton.setEnabled(fragment.canEditTara());
        deleteButton.setTag(item.kind);
        deleteButton.setOnClickListener(clickListener);

        locationButton.setEnabled(fragment.canEditTara());
        locationButton.setText(item.zip);
        locationButton.setTag(item.kind);
        locationButton.setOnClickListener(locationClickListener);

        noteEdit.setText(item.street);
        noteEdit.setEnabled(fragment.editable);
        // The watcher is added after setText, so loading the stored street does not fire this
        // watcher or mark the call as edited.
        noteEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text is trimmed on every change, so leading and trailing spaces never reach
                // item.street.
                item.street = noteEdit.getText().toString().trim();
                fragment.callBar.markEditCall();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        nameLabel = findViewById(R.id.item_call_tara_product_lbName);
        locationButton = findViewById(R.id.item_call_tara_product_btnLocation);
        noteEdit = findViewById(R.id.item_call_tara_product_txNote);
        deleteButton = findViewById(R.id.item_call_tara_product_btnDelete);

        // Makes the keyboard show a Done action for the note field.
        noteEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        SettingsHelper.limitLength(noteEdit, 2178, "Note");
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    // handle edit in fragment
    private OnClickListener locationClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            View view = new View(getContext());
            view.setId(R.id.item_call_tara_product_btnLocation);
            view.setTag(getTag());
            clickListener.onClick(view);
        }
    };

}
