/*
 * A list row shows an address, an optional distance and a selection checkbox, and builds its
 * layout in the constructor. Checkbox changes go to RegisterViewHolder.updateAddressChecks, but
 * only once viewHolder holds a RegisterViewHolder. setChecked lets a binder set the state silently
 * by removing the listener and adding it back.
 */
package sk.alsato.tanzanit.view.register;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import d.a.a.util.TextUtil;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.controller.sidebar.RegisterViewHolder;
import sk.alsato.tanzanit.records.Document;

public class AddressRowView extends LinearLayout {
    /**
     * Must be assigned by the owner of the row; while it is null or another holder type, checkbox
     * changes are not reported.
     */
    public RecyclerView.ViewHolder viewHolder;
    public TextView addressText, distanceText;
    public CheckBox selectCheckBox;

    public AddressRowView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_address1, this);
        addressText = findViewById(R.id.view_address1_lbAddress);
        selectCheckBox = findViewById(R.id.view_address1_btnSelect);
        distanceText = findViewById(R.id.view_address1_lbDistance);
        attachListener();
    }

    // Sets the check state without notifying the holder.
    public void setChecked(boolean checked) {
        // Without removing the listener, setting the state from code would call notifyHolder as if
        // the user had tapped it; attachListener then installs a new listener.
        selectCheckBox.setOnCheckedChangeListener(null);
        selectCheckBox.setChecked(checked);
        attachListener();
    }

    public void attachListener() {
        selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                notifyHolder();
            }
        });
    }

    public void notifyHolder() {
        if (viewHolder != null && viewHolder instanceof RegisterViewHolder) {
            RegisterViewHolder.updateAddressChecks(this, selectCheckBox);
        }
    }

    public void setAddressAndDistance(String addressDesc, double distance) {
        addressText.setText(addressDesc);
        // A zero or negative distance clears the label, so no text from an earlier bind stays
        // visible.
        if (distance > 0)
            distanceText.setText(TextUtil.formatDistance(distance, null));
        else
            distanceText.setText(null);
    }

    public void bindAddress(Document address) {
        // Number and issuer are joined with a space, so "12" and "Main St" give "12 Main St",
        // passed with the city; the record's total is shown as the distance.
        String desc = TextUtil.formatAddress(String.format("%s %s", address.number, address.issuer),
                null, address.city, null);
        setAddressAndDistance(desc, address.total);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }
}
